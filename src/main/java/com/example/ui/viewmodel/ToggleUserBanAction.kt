/*
 * Inverts a user's ban flag in the repository and announces the new state in a toast that names
 * the user, adding the user id only for a ban.
 */
package com.example.ui.viewmodel

import com.example.data.model.UserAccount

class ToggleUserBanAction(
    private val targetUser: UserAccount,
    private val viewModel: MainViewModel
) {

    suspend fun toggle() {
        // Flips the user's ban flag in the repository.
        val targetBanState = !targetUser.isBanned
        viewModel.repository.setBanStatus(targetUser.userId, targetBanState)
        
        // The text follows the new state, so a user whose isBanned was false gets the ban message.
        val message = if (targetBanState) {
            "🚫 ইউজার ${targetUser.userName} (${targetUser.userId}) ব্যান করা হয়েছে!"
        } else {
            "✅ ইউজার ${targetUser.userName} আনব্যান করা হয়েছে!"
        }
        viewModel._uiToastMessage.emit(message)
    }
}
