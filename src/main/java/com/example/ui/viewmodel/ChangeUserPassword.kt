/*
 * Changes the signed-in user's password through the repository and reports each outcome as a
 * toast.
 */
package com.example.ui.viewmodel

suspend fun MainViewModel.changeUserPassword(oldPass: String, newPass: String) {
    // With no signed-in user it returns without any message.
    val user = _currentUser.value ?: return
    if (newPass.length < 4) {
        _uiToastMessage.emit("❌ নতুন পাসওয়ার্ড ন্যূনতম ৪ ডিজিট হতে হবে!")
        return
    }
    val result = repository.changePassword(user.userId, oldPass, newPass)
    result.onSuccess {
        _uiToastMessage.emit("✅ পাসওয়ার্ড সফলভাবে পরিবর্তিত হয়েছে!")
    }
    result.onFailure {
        _uiToastMessage.emit("❌ ${it.message}")
    }
}
