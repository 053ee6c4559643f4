/*
 * Builds the lobby as one scrolling column from the values passed in. It keeps no state of its own
 * beyond the scroll position, so it redraws whenever the user, config, active mode, match list or
 * ticker text change. Each tap goes out through a callback: mode buttons call onChangeMode, match
 * cards call onSelectTournamentMatch, and the bottom buttons call the navigation lambdas. The
 * how-to-play button is the one exception, since it starts an ACTION_VIEW intent for the config's
 * video link itself.
 */
package com.example.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.model.AdminConfig
import com.example.data.model.GameMode
import com.example.data.model.TournamentMatch
import com.example.data.model.UserAccount
import com.example.ui.components.GoldOutlinedButton
import com.example.ui.components.LiveWinnerTickerBanner
import com.example.ui.theme.darkNavyBg
import com.example.ui.theme.gold80
import com.example.ui.theme.goldAccent
import com.example.ui.theme.ludoRed
import com.example.ui.theme.surfaceCard
import com.example.ui.theme.surfaceElevated
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import com.example.ui.theme.winGreen

/**
 * Lobby: the account line, the admin's notice, the live ticker, the mode selector and one card per
 * match of the selected mode. Tapping a card hands the match to onSelectTournamentMatch.
 */
@Composable
fun HomeScreen(
    user: UserAccount?,
    adminConfig: AdminConfig?,
    activeMode: GameMode,
    tournamentMatches: List<TournamentMatch>,
    liveWinningTicker: String,
    onChangeMode: (GameMode) -> Unit,
    onSelectTournamentMatch: (TournamentMatch) -> Unit,
    onNavigateWallet: () -> Unit,
    onNavigateRefer: () -> Unit,
    onNavigateLeaderboard: () -> Unit,
    onNavigateProfile: () -> Unit,
    onAdminAccess: () -> Unit
) {
    // The context is read here, during composition, because LocalContext can only be read in
    // composable scope, not inside the onClick lambda that later starts the video intent.
    val context = LocalContext.current
    // verticalScroll comes before padding, so the 16 dp padding sits inside the scrolling content
    // and moves with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = surfaceCard),
            border = BorderStroke(1.5.dp, gold80.copy(alpha = 0.6f))
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                // With no user, the card shows only the guest prompt, so the name, id and balance
                // lines appear only for a signed-in account.
                if (user != null) {
                    Text(user.userName, style = MaterialTheme.typography.titleLarge.copy(color = textPrimary, fontWeight = FontWeight.Bold))
                    Text("ID: ${user.userId}", style = MaterialTheme.typography.bodySmall.copy(color = textSecondary))
                    // The balance is interpolated through its own toString with no number
                    // formatting, after a literal taka sign.
                    Text("ব্যালেন্স: ৳${user.balance}", style = MaterialTheme.typography.titleMedium.copy(color = goldAccent, fontWeight = FontWeight.Bold))
                } else {
                    Text("গেস্ট: ম্যাচে যোগ দিতে লগইন করুন", style = MaterialTheme.typography.titleMedium.copy(color = textPrimary))
                }
            }
        }

        // The notice line is drawn only when adminConfig is non-null, and the notice text itself
        // is not checked before it is shown.
        adminConfig?.let {
            Text("📢 ${it.globalBroadcastNotice}", style = MaterialTheme.typography.bodyMedium.copy(color = gold80))
        }

        LiveWinnerTickerBanner(tickerText = liveWinningTicker)

        // Each mode button is weighted 1f, so the row splits its width evenly among however many
        // GameMode entries exist.
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // A tap only reports the mode upward. The highlight, which swaps the container and
            // content colours, moves only when the caller passes back a new activeMode.
            GameMode.entries.forEach { mode ->
                Button(
                    onClick = { onChangeMode(mode) },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (mode == activeMode) goldAccent else surfaceElevated,
                        contentColor = if (mode == activeMode) darkNavyBg else textPrimary
                    )
                ) {
                    Text(mode.banglaName)
                }
            }
        }

        // The list is not filtered by activeMode here and is shown in the order given. An empty
        // list draws no cards and no placeholder.
        tournamentMatches.forEach { match ->
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onSelectTournamentMatch(match) },
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(containerColor = surfaceCard),
                border = BorderStroke(1.dp, if (match.isHot) ludoRed else gold80.copy(alpha = 0.4f))
            ) {
                Column(modifier = Modifier.padding(14.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(match.title, style = MaterialTheme.typography.titleMedium.copy(color = textPrimary, fontWeight = FontWeight.Bold))
                        Text(match.tag, style = MaterialTheme.typography.labelSmall.copy(color = gold80))
                        // isHot drives two things in this card: the red border set above and this
                        // label.
                        if (match.isHot) {
                            Text("🔥 HOT", style = MaterialTheme.typography.labelSmall.copy(color = ludoRed, fontWeight = FontWeight.Bold))
                        }
                    }
                    Text("এন্ট্রি ফি: ৳${match.entryFee}", style = MaterialTheme.typography.bodyMedium.copy(color = textSecondary))
                    Text("১ম পুরস্কার: ৳${match.prizeFirst}", style = MaterialTheme.typography.bodyMedium.copy(color = winGreen))
                    // The second-prize line is skipped unless prizeSecond is above zero; for
                    // example, 0 hides it, while 20 shows ২য় পুরস্কার: ৳20.
                    if (match.prizeSecond > 0) {
                        Text("২য় পুরস্কার: ৳${match.prizeSecond}", style = MaterialTheme.typography.bodyMedium.copy(color = winGreen))
                    }
                }
            }
        }

        GoldOutlinedButton("ওয়ালেট", onNavigateWallet)
        GoldOutlinedButton("রেফার করুন", onNavigateRefer)
        GoldOutlinedButton("লিডারবোর্ড", onNavigateLeaderboard)
        GoldOutlinedButton("প্রোফাইল", onNavigateProfile)
        // The video button exists only while a config is present. Its lambda uses the
        // howToPlayVideoUrl of the config captured when this composition ran.
        adminConfig?.let {
            GoldOutlinedButton("কিভাবে খেলবেন (ভিডিও)") {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it.howToPlayVideoUrl)))
            }
        }
        // The admin button is drawn for guests and users alike, and this screen runs no check
        // before calling onAdminAccess.
        GoldOutlinedButton("অ্যাডমিন প্যানেল", onAdminAccess)
    }
}
