package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.WinGreen

// ================================================================
// Bonus Banner
// ================================================================

@Composable
fun BonusBanner(totalBonusBalance: Int) {
    Row(
        modifier = Modifier.padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The null content description leaves the icon decorative, so the text carries the
        // message.
        Icon(Icons.Default.CheckCircle, null, modifier = Modifier.size(18.dp), tint = WinGreen)
        Text(
            text = "🎉 ৫০% বোনাস সহ মোট জমা হবে: ৳$totalBonusBalance",
            color = WinGreen, fontSize = 13.sp, fontWeight = FontWeight.Bold
        )
    }
}

@Composable
fun DepositHint(depositMethod: MutableState<String>) {
    // Only the exact, case-sensitive "bKash" picks the first hint; any other value, including
    // empty, shows the second.
    Text(
        text = if (depositMethod.value == "bKash") "যে বিকাশ নম্বর থেকে পেমেন্ট করেছেন তা লেখেন" else "যে নগদ নম্বর থেকে সেন্ড মানি করেছেন তা লেখেন"
    )
}

/**
 * Input is stored as typed, with no trimming or validation.
 */
internal fun onBankNameInput(bankNameInput: MutableState<String>, input: String) { bankNameInput.value = input }
internal fun onSenderNumberEdit(senderNumber: MutableState<String>, input: String) { senderNumber.value = input }

// For "Bangla QR" the bank name is reported in place of the method name.
internal fun SubmitDeposit(
    onSubmitDeposit: (method: String, amount: Double, senderNum: String, bank: String) -> Unit,
    depositAmount: MutableState<String>,
    depositMethod: MutableState<String>,
    senderNumber: MutableState<String>,
    bankNameInput: MutableState<String>
) {
    // Blank or non-numeric amount text becomes 0.0 instead of failing, so "abc" is submitted as
    // 0.0 and "500" as 500.0.
    val amountVal = depositAmount.value.toDoubleOrNull() ?: 0.0
    // Every method other than "Bangla QR" passes its own name again as the bank argument.
    onSubmitDeposit(depositMethod.value, amountVal, senderNumber.value, if (depositMethod.value == "Bangla QR") bankNameInput.value else depositMethod.value)
}
