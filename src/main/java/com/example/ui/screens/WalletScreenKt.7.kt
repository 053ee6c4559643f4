package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.model.TransactionRecord
import com.example.ui.theme.GoldAccent
import com.example.ui.theme.LudoRed
import com.example.ui.theme.SurfaceCard
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary
import com.example.ui.theme.WinGreen
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private fun selectWithdrawMethod(method: String, withdrawMethod: MutableState<String>) {
    writeWithdrawMethod(withdrawMethod, method)
}

// Label of a withdraw method option; highlighted in the brand color when selected.
@Composable
private fun WithdrawMethodOptionLabel(method: String, isSelected: Boolean, brandColor: Color) {
    Column(
        modifier = Modifier.padding(vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The comparison is case-sensitive, so any method other than exactly "bKash" gets the
        // second label.
        Text(
            text = if (method == "bKash") "\u09ac\u09bf\u0995\u09be\u09b6" else "\u09a8\u0997\u09a6",
            style = MaterialTheme.typography.bodyMedium.copy(
                color = if (isSelected) brandColor else TextPrimary,
                fontWeight = FontWeight.Bold
            )
        )
    }
}

private fun updateWithdrawNumber(withdrawNumber: MutableState<String>, it: String) {
    writeWithdrawNumber(withdrawNumber, it)
}

@Composable
private fun WithdrawNumberLabel(withdrawMethod: MutableState<String>) {
    Text(
        "\u099f\u09be\u0995\u09be \u0997\u09cd\u09b0\u09b9\u09a3\u09c7\u09b0 " +
            readWithdrawMethod(withdrawMethod) + " \u09a8\u09ae\u09cd\u09ac\u09b0"
    )
}

private fun updateWithdrawAmount(withdrawAmount: MutableState<String>, it: String) {
    writeWithdrawAmount(withdrawAmount, it)
}

// An amount that is not a valid number is submitted as 0.0.
private fun submitWithdraw(
    onSubmitWithdraw: (String, Double, String) -> Unit,
    withdrawAmount: MutableState<String>,
    withdrawMethod: MutableState<String>,
    withdrawNumber: MutableState<String>
) {
    val amtVal = readWithdrawAmount(withdrawAmount).toDoubleOrNull() ?: 0.0
    // Arguments follow the callback's (method, amount, number) order.
    onSubmitWithdraw(readWithdrawMethod(withdrawMethod), amtVal, readWithdrawNumber(withdrawNumber))
}

@Composable
fun TransactionItemCard(transaction: TransactionRecord, modifier: Modifier = Modifier) {
    // Only DEPOSIT and WINNING count as positive; ENTRY_FEE, WITHDRAW and any unknown type count
    // as negative.
    val isPositive = transaction.type == "DEPOSIT" || transaction.type == "WINNING"
    val statusColor = when (transaction.status) {
        "PENDING" -> GoldAccent
        "REJECTED" -> LudoRed
        "APPROVED" -> WinGreen
        else -> TextSecondary
    }
    // An unrecognised status is shown as its raw value rather than left blank.
    val statusBangla = when (transaction.status) {
        "PENDING" -> "\u0985\u09aa\u09c7\u0995\u09cd\u09b7\u09ae\u09be\u09a3"
        "REJECTED" -> "\u09ac\u09be\u09a4\u09bf\u09b2"
        "APPROVED" -> "\u0985\u09a8\u09c1\u09ae\u09cb\u09a6\u09bf\u09a4"
        else -> transaction.status
    }
    // Only DEPOSIT and WITHDRAW append the method in parentheses; unknown types show the raw type
    // string.
    val typeBangla = when (transaction.type) {
        "DEPOSIT" -> "\u09a1\u09bf\u09aa\u09cb\u099c\u09bf\u099f (" + transaction.method + ")"
        "ENTRY_FEE" -> "\u09ae\u09cd\u09af\u09be\u099a \u098f\u09a8\u09cd\u099f\u09cd\u09b0\u09bf \u09ab\u09bf"
        "WITHDRAW" -> "\u0989\u09a4\u09cd\u09a4\u09cb\u09b2\u09a8 (" + transaction.method + ")"
        "WINNING" -> "\u099f\u09c1\u09b0\u09cd\u09a8\u09be\u09ae\u09c7\u09a8\u09cd\u099f \u099c\u09df\u09b2\u09be\u09ad"
        else -> transaction.type
    }
    // Created once per composition and keeps the locale found then; the pattern gives day, short
    // month name and 12-hour time with an AM/PM marker.
    val dateFormat = remember { SimpleDateFormat("dd MMM, hh:mm a", Locale.getDefault()) }
    // Date takes epoch milliseconds; the text is reformatted only when the timestamp changes, not
    // on every recomposition.
    val dateString = remember(transaction.timestamp) { dateFormat.format(Date(transaction.timestamp)) }
    // The border is ARGB white at alpha 0x22, about 13% opacity.
    Card(
        modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = SurfaceCard),
        border = BorderStroke(1.dp, Color(0x22FFFFFF))
    ) {
        // Passes the Card's ColumnScope so the content can use column-scoped modifiers.
        TransactionItemCardContent(typeBangla, transaction, dateString, isPositive, statusColor, statusBangla, this)
    }
}
