package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.ui.theme.ColorKt

// Withdrawal form item shown inside the wallet list: the method chooser,
// the number and amount fields and the submit button.
@Composable
fun LazyItemScope.withdrawFormItem(
    onSubmitWithdraw: (String, String, String) -> Unit,
    withdrawMethod: MutableState<String>,
    withdrawNumber: MutableState<String>,
    withdrawAmount: MutableState<String>
) {
    // spacedBy puts 14dp only between children, not before the first or after the last.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "উত্তোলন মাধ্যম বেছে নিন",
            style = MaterialTheme.typography.titleSmall.copy(
                color = ColorKt.getTextPrimary(),
                fontWeight = FontWeight.Bold
            )
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Selection is an exact string match against the method state. If the state holds any
            // other value, no chip is highlighted.
            listOf("bKash", "Nagad").forEach { method ->
                val isSelected = withdrawMethodValue(withdrawMethod) == method
                // Any method other than "bKash" gets the Nagad colour, so a third entry would need
                // its own branch.
                val bgColor = if (method == "bKash") ColorKt.getBkashPink() else ColorKt.getNagadOrange()

                // weight(1f) gives each chip an equal share of the row. clip comes before
                // clickable so the press ripple stays inside the rounded corners.
                val methodModifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(12.dp))
                    .clickable { selectMethod(method, withdrawMethod) }

                // The selected chip is filled with its colour at 25% alpha and gets a 2dp border.
                // Unselected chips get a 1dp white border at 0x33 alpha, about 20%.
                Surface(
                    modifier = methodModifier,
                    color = if (isSelected) bgColor.copy(alpha = 0.25f) else ColorKt.getSurfaceCard(),
                    border = androidx.compose.foundation.BorderStroke(
                        width = if (isSelected) 2.dp else 1.dp,
                        color = if (isSelected) bgColor else Color(0x33FFFFFF)
                    )
                ) {
                    methodChipContent(method, isSelected, bgColor)
                }
            }
        }
        // KeyboardType.Phone only picks the soft keyboard. Any text typed or pasted still reaches
        // onValueChange.
        OutlinedTextField(
            value = withdrawNumberValue(withdrawNumber),
            onValueChange = { withdrawNumberChanged(withdrawNumber, it) },
            modifier = Modifier.fillMaxWidth(),
            label = { numberFieldLabel(withdrawMethod) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = ColorKt.getGoldAccent(),
                unfocusedBorderColor = Color(0x33FFFFFF),
                focusedLabelColor = ColorKt.getGoldAccent()
            )
        )
        // The amount stays a String. The Number keyboard does not stop non-digit or empty input.
        OutlinedTextField(
            value = withdrawAmountValue(withdrawAmount),
            onValueChange = { withdrawAmountChanged(withdrawAmount, it) },
            modifier = Modifier.fillMaxWidth(),
            label = { amountFieldLabel() },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = ColorKt.getGoldAccent(),
                unfocusedBorderColor = Color(0x33FFFFFF),
                focusedLabelColor = ColorKt.getGoldAccent()
            )
        )
        Text(
            text = "\ud83d\udca1 \u09aa\u09cd\u09b0\u09a4\u09cd\u09af\u09be\u09b9\u09be\u09b0 \u09aa\u09cd\u09b0\u0995\u09cd\u09b0\u09bf\u09df\u09be \u09b8\u09ae\u09cd\u09aa\u09a8\u09cd\u09a8 \u09b9\u09a4\u09c7 \u09eb-\u09e9\u09e6 \u09ae\u09bf\u09a8\u09bf\u099f \u09b8\u09ae\u09df \u09b2\u09be\u0997\u09a4\u09c7 \u09aa\u09be\u09b0\u09c7\u0964",
            style = MaterialTheme.typography.bodySmall.copy(
                color = ColorKt.getTextSecondary()
            )
        )
        // The state holders themselves are passed, so the values are read at click time, not when
        // the form was composed.
        Button(
            onClick = { submitWithdraw(onSubmitWithdraw, withdrawAmount, withdrawMethod, withdrawNumber) },
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = ColorKt.getGold40())
        ) {
            submitButtonLabel()
        }
    }
}
