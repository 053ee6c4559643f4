/*
 * Draws a read-only leaderboard in one scrolling column: a back row, then the signed-in user's own
 * record card, then one card per player. It holds no state beyond the scroll position and changes
 * nothing, so only onBack leaves the screen. Rank, order, win rate and the top flag are all taken
 * from each LeaderboardPlayer as given. Any sorting or rank assignment therefore has to be done
 * before the list reaches this screen.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.model.LeaderboardPlayer
import com.example.data.model.UserAccount
import com.example.ui.theme.gold80
import com.example.ui.theme.goldAccent
import com.example.ui.theme.surfaceCard
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import com.example.ui.theme.winGreen

/**
 * The players in the order and with the ranks the repository gives them, redrawn whenever the
 * leaderboard flow emits, followed by the signed-in user's own record.
 */
@Composable
fun LeaderboardScreen(
    players: List<LeaderboardPlayer>,
    user: UserAccount?,
    onBack: () -> Unit
) {
    // The players sit in a plain scrolling Column rather than a lazy list, so every card is
    // composed at once, however long the list is.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("← ফিরে যান", color = gold80) }
            Text("লিডারবোর্ড", style = MaterialTheme.typography.titleLarge.copy(color = goldAccent, fontWeight = FontWeight.Bold))
        }

        // The record card is skipped for guests. It prints only the played and won totals, and no
        // win rate is worked out from them here.
        if (user != null) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(containerColor = surfaceCard),
                border = BorderStroke(1.5.dp, goldAccent)
            ) {
                Column(modifier = Modifier.padding(14.dp)) {
                    Text("আপনার রেকর্ড: ${user.userName}", style = MaterialTheme.typography.titleMedium.copy(color = textPrimary, fontWeight = FontWeight.Bold))
                    Text("খেলেছেন: ${user.matchesPlayed} ম্যাচ • জিতেছেন: ${user.matchesWon} ম্যাচ", style = MaterialTheme.typography.bodyMedium.copy(color = textSecondary))
                }
            }
        }

        // Each card prints player.rank rather than its list position, so ranks show exactly as
        // given, even if the list is out of order or has gaps.
        players.forEach { player ->
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = surfaceCard),
                border = BorderStroke(1.dp, if (player.isTop) goldAccent else gold80.copy(alpha = 0.3f))
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("#${player.rank}", style = MaterialTheme.typography.titleMedium.copy(color = goldAccent, fontWeight = FontWeight.Black))
                    Column(modifier = Modifier.weight(1f)) {
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            Text(player.name, style = MaterialTheme.typography.bodyLarge.copy(color = textPrimary, fontWeight = FontWeight.Bold))
                            // isTop sets both the gold border and this crown label. Nothing here
                            // limits it to one player.
                            if (player.isTop) Text("👑 TOP", style = MaterialTheme.typography.labelSmall.copy(color = goldAccent))
                        }
                        // winRate is printed with a % sign appended and no scaling, so a value of
                        // 62.5 shows as 62.5%, while 0.625 would show as 0.625%.
                        Text("জয়ের হার: ${player.winRate}% • ম্যাচ: ${player.matches}", style = MaterialTheme.typography.bodySmall.copy(color = textSecondary))
                    }
                    // The won amount follows a literal taka sign in its default string form.
                    Text("৳${player.wonAmount}", style = MaterialTheme.typography.titleMedium.copy(color = winGreen, fontWeight = FontWeight.Bold))
                }
            }
        }
    }
}
