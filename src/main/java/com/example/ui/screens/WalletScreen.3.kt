package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.data.model.AdminConfig
import com.example.data.model.TransactionRecord
import com.example.data.model.UserAccount
import com.example.ui.theme.CardSurfaceBorder
import com.example.ui.theme.DeepBlue
import com.example.ui.theme.Gold80
import com.example.ui.theme.LighterSurface
import com.example.ui.theme.LudoRed
import com.example.ui.theme.TextMuted
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary
import com.example.ui.theme.WinGreen
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun TransactionItemCard(
    transaction: TransactionRecord,
    modifier: Modifier = Modifier
) {
    // The bn-BD locale renders month names and the AM/PM marker in Bengali. The pattern uses a
    // 12-hour clock and omits the year. The timestamp is read as epoch milliseconds in the
    // device's default time zone.
    val sdf = SimpleDateFormat("dd MMM, hh:mm a", Locale("bn", "BD"))
    val dateString = sdf.format(Date(transaction.timestamp))
    
    // An unrecognised type is shown as its raw string rather than being hidden.
    val typeBangla = when (transaction.type) {
        "DEPOSIT" -> "ডিপোজিট"
        "WITHDRAW" -> "উত্তোলন"
        "BET" -> "খেলার বাজি"
        "BET_REFUND" -> "বাজি রিটার্ন"
        "WIN" -> "বিজয়ী পুরস্কার"
        "LOSS" -> "হার্ড চার্জ"
        "REFERRAL" -> "রেফার বোনাস"
        else -> transaction.type
    }
    
    // Only these four types count as credits and get "+" in green. WITHDRAW, BET, LOSS and any
    // unrecognised type get "-" in red.
    val isPositive = transaction.type == "DEPOSIT" || transaction.type == "WIN" || transaction.type == "REFERRAL" || transaction.type == "BET_REFUND"
    // Any status other than SUCCESS or REJECTED, including an empty one, is coloured as pending.
    val statusColor = when (transaction.status) {
        "SUCCESS" -> WinGreen
        "REJECTED" -> LudoRed
        else -> Gold80
    }
    // This must stay in step with statusColor so that the pending label and its gold colour cover
    // the same statuses.
    val statusBangla = when (transaction.status) {
        "SUCCESS" -> "সম্পন্ন"
        "REJECTED" -> "রিজেক্ট"
        else -> "পেন্ডিং"
    }

    Card(
        colors = CardDefaults.cardColors(containerColor = LighterSurface.copy(alpha = 0.85f)),
        shape = RoundedCornerShape(14.dp),
        border = BorderStroke(1.dp, CardSurfaceBorder.copy(alpha = 0.7f))
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // weight(1f) gives the text column all the leftover width, so the amount column on the
            // right keeps its natural size.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.weight(1f)
            ) {
                Text(
                    text = typeBangla,
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = TextPrimary,
                        fontWeight = FontWeight.Bold
                    )
                )
                // The TrxID line is omitted when the id is empty or only whitespace.
                if (transaction.trxId.isNotBlank()) {
                    Text(
                        text = "TrxID: ${transaction.trxId}",
                        style = MaterialTheme.typography.labelSmall.copy(
                            color = TextSecondary
                        )
                    )
                }
                Text(
                    text = dateString,
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = TextMuted
                    )
                )
                // A note made only of whitespace counts as blank and is not shown.
                if (transaction.note.isNotBlank()) {
                    Text(
                        text = transaction.note,
                        style = MaterialTheme.typography.labelSmall.copy(
                            color = Gold80
                        )
                    )
                }
            }

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.End
            ) {
                // The sign comes from the type, not from the amount. toInt() drops the fraction
                // toward zero, so an amount of 99.9 shows as ৳99.
                Text(
                    text = "${if (isPositive) "+" else "-"}৳${transaction.amount.toInt()}",
                    style = MaterialTheme.typography.titleMedium.copy(
                        color = if (isPositive) WinGreen else LudoRed,
                        fontWeight = FontWeight.ExtraBold
                    )
                )
                // The badge fills with the status colour at 15% alpha and uses the full colour for
                // its border and text.
                Surface(
                    shape = RoundedCornerShape(6.dp),
                    color = statusColor.copy(alpha = 0.15f),
                    border = BorderStroke(1.dp, statusColor)
                ) {
                    Text(
                        text = statusBangla,
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                        style = MaterialTheme.typography.labelSmall.copy(
                            color = statusColor,
                            fontWeight = FontWeight.Bold
                        )
                    )
                }
            }
        }
    }
}

@Composable
fun WalletScreen(
    account: UserAccount,
    list: List<TransactionRecord>,
    config: AdminConfig,
    onAction: () -> Unit,
    itemContent: @Composable (TransactionRecord, Modifier) -> Unit,
    headerContent: @Composable (Modifier) -> Unit
) {
    // The whole screen scrolls as one column, and every record is composed at once rather than
    // lazily.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(DeepBlue)
            .verticalScroll(rememberScrollState())
    ) {
        // App Bar styling
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(LighterSurface)
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "💰 ওয়ালেট & হিস্ট্রি",
                style = MaterialTheme.typography.headlineMedium.copy(color = TextPrimary, fontWeight = FontWeight.Bold),
                modifier = Modifier.weight(1f)
            )
        }

        // Live Clock Panel on top
        LiveClockPanel(
            onUpdate = { },
            modifier = Modifier.padding(16.dp)
        )

        // Balance details card
        Column(modifier = Modifier.padding(horizontal = 16.dp)) {
            WalletPanel(
                account = account,
                onAction = onAction,
                config = config
            )
        }

        // Transaction list label
        Text(
            text = "📜 লেনদেনের ইতিহাস",
            style = MaterialTheme.typography.titleSmall.copy(color = TextSecondary, fontWeight = FontWeight.Bold),
            modifier = Modifier
                .padding(16.dp)
                .padding(bottom = 4.dp)
        )

        // Render history items
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .padding(bottom = 100.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // An empty list shows a centred placeholder instead of leaving the section blank.
            if (list.isEmpty()) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 24.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "কোনো লেনদেন নেই",
                        style = MaterialTheme.typography.bodySmall.copy(color = TextMuted),
                        textAlign = TextAlign.Center
                    )
                }
            } else {
                // Records are shown in the order given, with no sorting or filtering here.
                list.forEach { record ->
                    TransactionItemCard(transaction = record)
                }
            }
        }
    }
}
