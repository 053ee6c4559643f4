/*
 * Validates a deposit amount and sender number, sends the request to the repository for admin
 * verification, and reports each outcome as a toast on the view model's shared message flow.
 */
package com.example.ui.viewmodel

import com.example.data.model.UserAccount

class SubmitDepositAction(
    private val viewModel: MainViewModel,
    private val amount: Double,
    private val senderNumber: String,
    private val user: UserAccount,
    private val method: String,
    private val bankName: String
) {

    suspend fun submit() {
        // Each failed check emits one toast and returns before any repository call, so 30.0 passes
        // and 29.99 stops here.
        if (amount < 30.0) {
            viewModel._uiToastMessage.emit("❌ সর্বনিম্ন ডিপোজিট ৩০ টাকা")
            return
        }
        // Whitespace-only input fails the first test and anything under five characters fails the
        // second, so "0171" is rejected.
        if (senderNumber.isBlank() || senderNumber.length < 5) {
            viewModel._uiToastMessage.emit("❌ দয়া করে আপনার ব্যাংক/বিকাশ/নগদ নম্বর সঠিকভাবে লিখুন")
            return
        }
        // Submits the deposit request for admin verification.
        viewModel.repository.submitDepositRequest(
            user.userId,
            method,
            amount,
            senderNumber,
            bankName
        )
        
        // The bonus note is added only at 100.0 or more: 150.0 gets it, while 99.0 gets an empty
        // suffix.
        val cashbackInfo = if (amount >= 100.0) {
            " (১০০৳+ প্রথম ডিপোজিটে ৫০% ক্যাশ বোনাস প্রযোজ্য)"
        } else ""
        
        viewModel._uiToastMessage.emit("✅ ডিপোজিট রিকোয়েস্ট সফল হয়েছে! অ্যাডমিন যাচাই করে ব্যালেন্স যোগ করবেন।$cashbackInfo")
    }
}
