package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.data.model.AdminConfig
import com.example.ui.theme.bgDark
import com.example.ui.theme.bkashPink
import com.example.ui.theme.gold40
import com.example.ui.theme.goldAccent
import com.example.ui.theme.nagadOrange
import com.example.ui.theme.surfaceCard
import com.example.ui.theme.textPrimary
import com.example.ui.theme.winGreen
import kotlin.text.toDoubleOrNull

/*
 * Deposit section shown as one lazy item: payment method choice, the
 * transfer details for each method, the amount field and the submit button.
 */

@Composable
fun LazyItemScope.WalletDepositContent(
    adminConfig: AdminConfig?,
    onSubmitDeposit: (amount: Double, method: String, phone: String, bank: String?) -> Unit,
    depositMethod: MutableState<String>,
    clipboardManager: ClipboardManager,
    quickAmounts: List<Int?>,
    depositAmount: MutableState<String>,
    bankNameInput: MutableState<String>,
    senderNumber: MutableState<String>
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFF1E293B)),
            border = BorderStroke(1.5.dp, goldAccent)
        ) {
            Text(
                text = "ডিপোজিটের জন্য নিচের তথ্য পূরণ করুন",
                modifier = Modifier.padding(12.dp),
                color = textPrimary
            )
        }

        Text(
            text = "পেমেন্ট মাধ্যম বেছে নিন",
            style = MaterialTheme.typography.titleSmall.copy(
                color = textPrimary,
                fontWeight = FontWeight.Bold
            )
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // These labels are also the stored method values. The when below and the "Bangla QR"
            // and "bKash" checks compare against these exact strings, so renaming one here means
            // changing those checks too.
            val mOptions = listOf("Bangla QR", "bKash", "Nagad")
            mOptions.forEach { method ->
                val selected = readDepositMethod(depositMethod) == method
                val color = when (method) {
                    "bKash" -> bkashPink
                    "Nagad" -> nagadOrange
                    else -> goldAccent
                }
                // clip comes before clickable so the press indication stays inside the rounded
                // shape. weight(1f) gives the three options equal widths.
                Surface(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(12.dp))
                        .clickable { selectDepositMethod(method, depositMethod) },
                    color = if (selected) color.copy(alpha = 0.25f) else surfaceCard,
                    border = BorderStroke(
                        width = if (selected) 2.dp else 1.dp,
                        color = if (selected) color else Color(0x33FFFFFF)
                    )
                ) {
                    methodOptionContent(method = method, selected = selected, color = color)
                }
            }
        }

        // The same test is repeated further down to choose the input fields. Both places must
        // agree, or the QR details could appear with the phone field.
        if (readDepositMethod(depositMethod) == "Bangla QR") {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = surfaceCard),
                border = BorderStroke(1.5.dp, goldAccent.copy(alpha = 0.6f))
            ) {
                // The Card's ColumnScope is handed on so the content can use column-scoped
                // modifiers.
                bankTransferContent(
                    adminConfig = adminConfig,
                    scope = this
                )
            }
        } else {
            // True only for bKash. Every other non-QR value, including a string outside mOptions,
            // gets the Nagad number, type and color.
            val selected = readDepositMethod(depositMethod) == "bKash"
            // The fallback literals apply when adminConfig is null or the matching field is null.
            // Each elvis binds inside its own if/else branch.
            val targetNumber = if (selected) adminConfig?.bkashNumber ?: "01700-000001" else adminConfig?.nagadNumber ?: "01800-000002"
            val targetType = if (selected) adminConfig?.bkashType ?: "মার্চেন্ট (পেমেন্ট)" else adminConfig?.nagadType ?: "পার্সোনাল (সেন্ড মানি)"
            val color = if (selected) bkashPink else nagadOrange

            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = surfaceCard),
                border = BorderStroke(1.5.dp, color.copy(alpha = 0.6f))
            ) {
                mobileTransferContent(
                    clipboardManager = clipboardManager,
                    targetNumber = targetNumber,
                    color = color,
                    selected = selected,
                    targetType = targetType,
                    scope = this
                )
            }
        }

        Text(
            text = "টাকার পরিমাণ নির্বাচন করুন",
            style = MaterialTheme.typography.titleSmall.copy(
                color = textPrimary,
                fontWeight = FontWeight.Bold
            )
        )

        // A horizontal LazyRow can sit inside this vertical lazy item because the two scroll in
        // different directions.
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            quickAmountsRow(
                quickAmounts = quickAmounts,
                depositAmount = depositAmount
            )
        }

        OutlinedTextField(
            value = readDepositAmount(depositAmount),
            onValueChange = { depositAmountChanged(depositAmount, it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("ডিপোজিট করার পরিমাণ (টাকা)") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = goldAccent,
                unfocusedBorderColor = Color(0x33FFFFFF),
                focusedLabelColor = goldAccent
            )
        )

        // Empty or non-numeric text counts as 0.0, so the notice below stays hidden until the
        // field parses to a number of at least 100.
        val dVal = readDepositAmount(depositAmount).toDoubleOrNull() ?: 0.0
        if (dVal >= 100) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                color = winGreen.copy(alpha = 0.15f),
                border = BorderStroke(1.dp, winGreen)
            ) {
                // The shown figure is 1.5 times the typed amount, truncated toward zero by
                // toInt(): 100 shows 150, and 333.5 gives 500.25, which shows 500.
                amountNotice(amount = (dVal * 1.5).toInt())
            }
        }

        if (readDepositMethod(depositMethod) == "Bangla QR") {
            OutlinedTextField(
                value = readBankName(bankNameInput),
                onValueChange = { bankNameChanged(bankNameInput, it) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("ব্যাংকের নাম") },
                placeholder = { Text("যে ব্যাংক থেকে টাকা পাঠিয়েছেন") },
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = goldAccent,
                    unfocusedBorderColor = Color(0x33FFFFFF),
                    focusedLabelColor = goldAccent
                )
            )
            // Under Bangla QR, senderNumber holds the transaction reference rather than a phone
            // number.
            OutlinedTextField(
                value = readSenderNumber(senderNumber),
                onValueChange = { senderNumberChanged(senderNumber, it) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("অ্যাকাউন্ট / রেফারেন্স নম্বর") },
                placeholder = { Text("ট্রানজেকশন রেফারেন্স") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = goldAccent,
                    unfocusedBorderColor = Color(0x33FFFFFF),
                    focusedLabelColor = goldAccent
                )
            )
        } else {
            // This field writes to the same senderNumber state as the QR reference field but
            // through a different change handler. Text typed under one method is still present
            // after switching to the other.
            OutlinedTextField(
                value = readSenderNumber(senderNumber),
                onValueChange = { senderNumberPhoneChanged(senderNumber, it) },
                modifier = Modifier.fillMaxWidth(),
                label = { phoneLabelContent(depositMethod = depositMethod) },
                placeholder = { Text("01XXXXXXXXX") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = goldAccent,
                    unfocusedBorderColor = Color(0x33FFFFFF),
                    focusedLabelColor = goldAccent
                )
            )
        }

        Spacer(Modifier.height(6.dp))

        // The state holders themselves are passed, not their current strings, so submitDeposit
        // receives the holders for the method, amount, sender and bank name.
        Button(
            onClick = { submitDeposit(onSubmitDeposit, depositAmount, depositMethod, senderNumber, bankNameInput) },
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = gold40)
        ) {
            // The icon is decorative because the text beside it already labels the button, so it
            // has no content description.
            Icon(Icons.Default.CheckCircle, contentDescription = null, tint = bgDark)
            Spacer(Modifier.width(8.dp))
            Text(
                "ডিপোজিট রিকোয়েস্ট করুন",
                color = bgDark,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.ExtraBold
            )
        }
    }
}
