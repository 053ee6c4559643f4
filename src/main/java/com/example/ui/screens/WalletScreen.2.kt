package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

// Row of a payment number entry: label, number, payment hint and a copy button.
@Composable
private fun WalletRow(
    type: String,
    number: String,
    brandColor: Color,
    isBkash: Boolean,
    clipboardManager: androidx.compose.ui.platform.ClipboardManager
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // Weight 1 gives the text column all width left after the button, so long numbers never
        // push the copy button off the row.
        Column(modifier = Modifier.weight(1f)) {
            // Any row with isBkash false gets the Nagad wording; type is only appended in
            // parentheses.
            Text(
                text = if (isBkash) "বিকাশ মার্চেন্ট নম্বর ($type)" else "নগদ পার্সোনাল নম্বর ($type)",
                style = MaterialTheme.typography.bodySmall.copy(
                    color = brandColor,
                    fontWeight = FontWeight.Bold
                )
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = number,
                style = MaterialTheme.typography.headlineSmall.copy(
                    color = textPrimary,
                    fontWeight = FontWeight.ExtraBold,
                    letterSpacing = 1.sp
                )
            )
            Spacer(modifier = Modifier.height(4.dp))
            // The hint names the in-app option matching the number kind in the label, merchant for
            // bKash and personal for Nagad.
            Text(
                text = if (isBkash) {
                    "বিকাশ অ্যাপ থেকে 'পেমেন্ট' অপশনে গিয়ে টাকা পাঠান"
                } else {
                    "নগদ অ্যাপ থেকে 'সেন্ড মানি' অপশনে গিয়ে টাকা পাঠান"
                },
                style = MaterialTheme.typography.labelSmall.copy(
                    color = textSecondary
                )
            )
        }

        // Only dashes and surrounding whitespace are removed, so the clipboard gets the bare
        // number, e.g. "017-1234-5678" becomes "01712345678"; spaces inside the number are kept.
        IconButton(
            onClick = {
                val cleanNum = number.replace("-", "").trim()
                clipboardManager.setText(AnnotatedString(cleanNum))
            },
            modifier = Modifier.background(brandColor.copy(alpha = 0.2f), shape = CircleShape)
        ) {
            Icon(
                imageVector = Icons.Default.ContentCopy,
                contentDescription = "Copy",
                tint = brandColor
            )
        }
    }
}

// Quick amount items of the deposit LazyRow; picking one fills in the deposit amount.
private fun LazyListScope.quickAmountItems(
    quickAmounts: List<Int>,
    depositAmount: MutableState<String>
) {
    // Picking an amount overwrites whatever was typed instead of adding to it, e.g. 500 stores
    // "500".
    items(quickAmounts) { amount ->
        TextButton(onClick = { depositAmount.value = amount.toString() }) {
            Text(text = amount.toString())
        }
    }
}

/**
 * The new text is stored unfiltered, so empty or non-numeric input reaches depositAmount as is.
 */
private fun onDepositAmountChange(depositAmount: MutableState<String>, it: String) {
    depositAmount.value = it
}
