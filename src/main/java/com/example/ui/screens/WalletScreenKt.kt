package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.UserAccount
import com.example.ui.theme.gold80
import com.example.ui.theme.goldAccent
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import com.example.ui.theme.winGreen

// Balance card content: the current balance followed by the match statistics and their labels.
@Composable
fun ColumnScope.WalletBalanceContent(user: UserAccount?) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "বর্তমান ব্যালেন্স",
            style = MaterialTheme.typography.bodyMedium.copy(
                color = textSecondary
            )
        )
        
        // The amount and the currency label share one line, centred vertically, so the smaller
        // label lines up with the large 36sp figure.
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null user or a null balance shows 0. toInt() drops any fraction rather than
            // rounding, so a balance of 1250.75 is shown as ৳1250.
            Text(
                text = "৳${user?.balance?.toInt() ?: 0}",
                style = MaterialTheme.typography.headlineLarge.copy(
                    color = goldAccent,
                    fontSize = 36.sp,
                    fontWeight = FontWeight.Black
                )
            )
            Text(
                text = "BDT (টাকা)",
                style = MaterialTheme.typography.bodySmall.copy(
                    color = gold80
                )
            )
        }
        
        Spacer(modifier = Modifier.height(14.dp))
        
        // 3 micro stats in horizontal columns
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // The three stat columns have no fixed widths, so the row's SpaceBetween places the
            // first at the left edge and the last at the right.
            Column {
                Text("মোট \u099c\u09df\u09b2\u09be\u09ad", style = MaterialTheme.typography.labelSmall.copy(color = textSecondary))
                // Winnings are shown the same way as the balance: truncated to a whole number,
                // with null shown as 0.
                Text(
                    "৳${user?.totalWinnings?.toInt() ?: 0}",
                    style = MaterialTheme.typography.titleMedium.copy(
                        color = winGreen,
                        fontWeight = FontWeight.Bold
                    )
                )
            }
            Column {
                Text("খেলেছেন", style = MaterialTheme.typography.labelSmall.copy(color = textSecondary))
                // The ম্যাচ suffix is always shown, so a missing user reads as "0 ম্যাচ" rather
                // than a blank.
                Text(
                    "${user?.matchesPlayed ?: 0} ম্যাচ",
                    style = MaterialTheme.typography.titleMedium.copy(
                        color = textPrimary,
                        fontWeight = FontWeight.Bold
                    )
                )
            }
            Column {
                Text("জিতেছেন", style = MaterialTheme.typography.labelSmall.copy(color = textSecondary))
                Text(
                    "${user?.matchesWon ?: 0} ম্যাচ",
                    style = MaterialTheme.typography.titleMedium.copy(
                        color = goldAccent,
                        fontWeight = FontWeight.Bold
                    )
                )
            }
        }
    }
}
