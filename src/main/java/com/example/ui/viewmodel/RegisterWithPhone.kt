/*
 * Registers a phone account after local checks, and on success stores the token, sets the user,
 * starts the session observer and goes home.
 */
package com.example.ui.viewmodel

suspend fun MainViewModel.registerWithPhone(name: String, phone: String, pass: String) {
    // The phone needs at least 11 characters and the password at least 4, and failing any check
    // shows one combined toast.
    if (name.isNotBlank() && phone.length >= 11 && pass.length >= 4) {
        val result = repository.registerWithPhone(name, phone, pass, currentDeviceId)
        result.onSuccess { (acc, token) ->
            localSessionToken = token
            _currentUser.value = acc
            startUserSessionObserver(acc.userId)
            _uiToastMessage.emit("🎉 একাউন্ট তৈরি সফল হয়েছে! স্বাগতম ৳৩০০ বোনাস সহ।")
            _currentScreen.value = NavigationDestination.Home
        }
        result.onFailure {
            _uiToastMessage.emit("❌ ${it.message}")
        }
    } else {
        _uiToastMessage.emit("❌ সঠিক নাম, ১১ ডিজিটের ফোন নম্বর এবং ৪ ডিজিটের পাসওয়ার্ড দিন!")
    }
}
