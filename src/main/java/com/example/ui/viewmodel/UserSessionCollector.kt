/*
 * Collects the signed-in account from a flow and publishes each non-null value as the view model's
 * current user. It signs this device out when the account is banned or its cloud session token
 * differs from the local one. Null values change nothing.
 */
package com.example.ui.viewmodel

import com.example.data.model.UserAccount
import kotlinx.coroutines.flow.FlowCollector

class UserSessionCollector(private val viewModel: MainViewModel) : FlowCollector<UserAccount?> {

    override suspend fun emit(value: UserAccount?) {
        val user = value
        if (user != null) {
            // The user is stored before the checks, so observers see the account before any logout
            // runs.
            viewModel._currentUser.value = user
            // The ban check comes first, so a banned account is logged out without any token
            // comparison.
            if (user.isBanned) {
                viewModel._uiToastMessage.emit("❌ আপনার একাউন্টটি সাময়িকভাবে ব্যান করা হয়েছে। অনুগ্রহ করে সাপোর্টে যোগাযোগ করুন।")
                viewModel.logout()
            } else {
                val localToken = viewModel.localSessionToken
                // If either token is blank, the other-device check is skipped.
                if (localToken.isNotBlank()) {
                    val cloudToken = user.sessionToken
                    // A different token in the cloud means the account was signed in on another device
                    if (cloudToken.isNotBlank() && cloudToken != localToken) {
                        viewModel._uiToastMessage.emit("⚠️ সতর্কতা: অন্য একটি ডিভাইসে আপনার একাউন্ট লগইন হওয়ায় এই ডিভাইস থেকে অটোমেটিক লগআউট করা হয়েছে!")
                        viewModel.logout(true)
                    }
                }
            }
        }
    }
}
