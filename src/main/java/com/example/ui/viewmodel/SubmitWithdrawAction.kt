/*
 * Checks a withdrawal against a minimum, the user's balance and the recipient number's length. It
 * then asks the repository to record the withdrawal and turns the Boolean result into a success or
 * failure toast.
 */
package com.example.ui.viewmodel

import com.example.data.model.UserAccount

class SubmitWithdrawAction(
    private val user: UserAccount,
    private val amount: Double,
    private val viewModel: MainViewModel,
    private val recipientNumber: String,
    private val method: String
) {

    suspend fun submit() {
        if (amount < 50.0) {
            viewModel._uiToastMessage.emit("❌ সর্বনিম্ন উত্তোলন ৫০ টাকা")
            return
        }
        // This compares against the balance in the UserAccount passed in, so with a balance of
        // 80.0 a 100.0 request stops here and 60.0 goes through.
        if (amount > user.balance) {
            viewModel._uiToastMessage.emit("❌ আপনার ব্যালেন্সে পর্যাপ্ত টাকা নেই")
            return
        }
        // Only the length is checked, so any eleven or more characters pass.
        if (recipientNumber.length < 11) {
            viewModel._uiToastMessage.emit("❌ সঠিক ১১ ডিজিটের নম্বর দিন")
            return
        }
        val success = viewModel.repository.submitWithdrawalRequest(
            user.userId,
            method,
            amount,
            recipientNumber
        )
        if (success) {
            viewModel._uiToastMessage.emit("✅ উত্তোলন রিকোয়েস্ট জমা হয়েছে! দ্রুত আপনার একাউন্টে টাকা পাঠানো হবে।")
        } else {
            viewModel._uiToastMessage.emit("❌ উত্তোলন ব্যর্থ হয়েছে")
        }
    }
}
