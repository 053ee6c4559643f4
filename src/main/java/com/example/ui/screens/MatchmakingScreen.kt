/*
 * Draws the full-screen waiting view shown while a tournament match searches for players, built
 * entirely from the MatchmakingState passed in. Nothing is stored here apart from one infinite
 * transition driving a pulsing ring; every other value comes from the state on each recomposition.
 * The layout runs top to bottom: a fee-and-prize card, an animated ring around a countdown or
 * ready badge, status text with seat markers, then a cancel button or an empty gap. The only thing
 * sent back out is the onCancel callback.
 */
package com.example.ui.screens

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.example.data.model.TournamentMatch
import com.example.ui.theme.darkNavyBg
import com.example.ui.theme.gold80
import com.example.ui.theme.goldAccent
import com.example.ui.theme.ludoBlue
import com.example.ui.theme.ludoRed
import com.example.ui.theme.surfaceCard
import com.example.ui.theme.surfaceElevated
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import com.example.ui.theme.winGreen
import com.example.ui.viewmodel.MatchmakingState

/**
 * Stateless composable. The caller owns matchmakingState and recomposes with a new instance as the
 * search moves on. A null state renders nothing. A state with isOpponentFound true swaps the
 * countdown for the ready badge and removes the cancel button. onCancel is passed straight to the
 * button, and the button exists only while no opponent is found.
 */
@Composable
fun MatchmakingScreen(
    matchmakingState: MatchmakingState?,
    onCancel: () -> Unit
) {
    // Returns before any remember call, so a null state creates no animation objects. When the
    // state later becomes non-null, the transition is created at that point and its pulse starts
    // from its first frame.
    if (matchmakingState == null) return
    // Read once so the header and the seat row below use the same match for title, fees, mode and
    // slot count.
    val match = matchmakingState.match

    // Radar pulse animation
    val radarAnim = rememberInfiniteTransition(label = "radar")
    // Fraction of the ring's maximum radius, used by the Canvas below. It rises linearly from 0.2
    // to 1.0 over 1500 ms, then Restart jumps it back to 0.2 instead of shrinking it again. With
    // the 240 dp box, the ring grows from 24 dp to 120 dp in radius.
    val radarRadius by radarAnim.animateFloat(
        initialValue = 0.2f,
        targetValue = 1.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(1500, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "radarRadius"
    )

    // Runs on the same transition with the same 1500 ms linear spec, so it stays in step with
    // radarRadius and the ring fades as it grows. At 750 ms the radius fraction is 0.6 and the
    // alpha is 0.4. The ring is fully transparent just before it restarts small, which hides the
    // jump.
    val radarAlpha by radarAnim.animateFloat(
        initialValue = 0.8f,
        targetValue = 0.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(1500, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "radarAlpha"
    )

    // SpaceBetween spreads the column's four children (header card, ring box, details column,
    // action slot) over the full height. All four must stay present for that spacing to hold,
    // which is why the action slot at the bottom always holds something.
    Scaffold(containerColor = darkNavyBg) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.SpaceBetween
        ) {
            // Title Header
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(containerColor = surfaceCard),
                border = BorderStroke(1.5.dp, gold80.copy(alpha = 0.6f))
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(18.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Fixed label drawn in gold above the match-specific title.
                    Text(
                        text = "SL Ludo টুর্নামেন্ট",
                        style = MaterialTheme.typography.labelLarge.copy(color = gold80)
                    )
                    // Mode name appears in parentheses after the title, taken from the mode's
                    // banglaName property.
                    Text(
                        text = "${match.title} (${match.mode.banglaName})",
                        style = MaterialTheme.typography.titleLarge.copy(
                            color = textPrimary,
                            fontWeight = FontWeight.Bold
                        )
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                    // Two centred label-and-amount columns shared evenly across the card width.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.Top
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(
                                text = "এন্ট্রি ফি",
                                style = MaterialTheme.typography.bodySmall.copy(color = textSecondary)
                            )
                            // Amount is the raw entryFee value after the taka sign, with no number
                            // formatting applied here.
                            Text(
                                text = "৳${match.entryFee}",
                                style = MaterialTheme.typography.titleMedium.copy(
                                    color = ludoRed,
                                    fontWeight = FontWeight.Bold
                                )
                            )
                        }
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(
                                text = "১ম পুরস্কার",
                                style = MaterialTheme.typography.bodySmall.copy(color = textSecondary)
                            )
                            Text(
                                text = "৳${match.prizeFirst}",
                                style = MaterialTheme.typography.titleMedium.copy(
                                    color = goldAccent,
                                    fontWeight = FontWeight.Bold
                                )
                            )
                        }
                    }
                }
            }

            // Central Glowing Radar Ring
            Box(
                modifier = Modifier.size(240.dp),
                contentAlignment = Alignment.Center
            ) {
                // Outer Radar Wave
                Canvas(modifier = Modifier.fillMaxSize()) {
                    // Half the smaller canvas side, so every ring fits inside the square box
                    // whatever its measured size. The moving ring's radius is the animated
                    // fraction times this value, and its colour takes the animated alpha on every
                    // frame.
                    val maxRadiusPixels = size.minDimension / 2f
                    drawCircle(
                        color = gold80.copy(alpha = radarAlpha),
                        radius = radarRadius * maxRadiusPixels,
                        style = Stroke(width = 2.dp.toPx())
                    )
                    // Inner static rings
                    drawCircle(
                        color = ludoBlue.copy(alpha = 0.2f),
                        radius = maxRadiusPixels * 0.75f,
                        style = Stroke(width = 1.5.dp.toPx())
                    )
                    // Second fixed blue ring at half the maximum radius, fainter than the
                    // three-quarter ring. Neither fixed ring depends on the animation, so only the
                    // outer wave moves.
                    drawCircle(
                        color = ludoBlue.copy(alpha = 0.15f),
                        radius = maxRadiusPixels * 0.50f,
                        style = Stroke(width = 1.5.dp.toPx())
                    )
                }

                // Inner Status Circle
                Box(
                    modifier = Modifier
                        .size(130.dp)
                        .shadow(16.dp, CircleShape)
                        .clip(CircleShape)
                        .background(Brush.radialGradient(listOf(surfaceElevated, surfaceCard)))
                        .border(3.dp, gold80, CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    // The enclosing circle applies shadow before clip, so the shadow is not cut
                    // off by the circular clip. Background and border come after the clip and
                    // follow the CircleShape.
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Top
                    ) {
                        // Same flag that selects the status text colour and hides the cancel
                        // button below. All three switch together in one recomposition.
                        if (matchmakingState.isOpponentFound) {
                            Icon(
                                Icons.Default.EmojiEvents,
                                contentDescription = "Ready",
                                modifier = Modifier.size(36.dp),
                                tint = goldAccent
                            )
                            Text(
                                text = "রেডি!",
                                style = MaterialTheme.typography.titleMedium.copy(
                                    color = winGreen,
                                    fontWeight = FontWeight.ExtraBold
                                )
                            )
                        } else {
                            // Shows secondsRemaining as given, with an "s" suffix. Any limiting of
                            // the count happens outside this screen.
                            Text(
                                text = "${matchmakingState.secondsRemaining}s",
                                style = MaterialTheme.typography.headlineMedium.copy(
                                    color = goldAccent,
                                    fontWeight = FontWeight.ExtraBold
                                )
                            )
                            Text(
                                text = "কাউন্টডাউন",
                                style = MaterialTheme.typography.labelSmall.copy(color = textSecondary)
                            )
                        }
                    }
                }
            }

            // Details text status parameters
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Status text comes straight from the state. Only its colour depends on
                // isOpponentFound: green once found, otherwise the primary text colour.
                Text(
                    text = matchmakingState.statusText,
                    style = MaterialTheme.typography.titleMedium.copy(
                        color = if (matchmakingState.isOpponentFound) winGreen else textPrimary,
                        fontWeight = FontWeight.SemiBold
                    ),
                    textAlign = TextAlign.Center
                )

                // Skips the whole line while the name is null, rather than letting the string
                // template print the word null.
                if (matchmakingState.foundOpponentName != null) {
                    Text(
                        text = "প্রতিদ্বন্দ্বী: ${matchmakingState.foundOpponentName}",
                        style = MaterialTheme.typography.bodyMedium.copy(
                            color = goldAccent,
                            fontWeight = FontWeight.Bold
                        )
                    )
                }

                // Seat slots visualizer
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Number of seat markers comes from the match mode, not from how many players
                    // have joined.
                    val slots = match.mode.playersCount
                    for (i in 1..slots) {
                        // Fills seats from the left. With 4 slots and joinedPlayersCount 2, seats
                        // 1 and 2 are gold and seats 3 and 4 stay empty. A count of 0 or less
                        // leaves all seats empty. A count above the slot count fills every seat,
                        // with no extra markers drawn.
                        val isFilled = i <= matchmakingState.joinedPlayersCount
                        Box(
                            modifier = Modifier
                                .size(44.dp)
                                .clip(CircleShape)
                                .background(if (isFilled) gold80 else surfaceElevated)
                                .border(2.dp, if (isFilled) goldAccent else Color(0x33FFFFFF), CircleShape),
                            contentAlignment = Alignment.Center
                        ) {
                            // Seat number goes into the content description, so each marker is
                            // announced on its own.
                            Icon(
                                Icons.Default.Person,
                                contentDescription = "Player Slot $i",
                                modifier = Modifier.size(24.dp),
                                tint = if (isFilled) darkNavyBg else textSecondary
                            )
                        }
                    }
                }
            }

            // Actions
            if (!matchmakingState.isOpponentFound) {
                // Calls onCancel directly. Whatever cancelling involves is left to the caller, and
                // this screen changes only when a new state arrives.
                OutlinedButton(
                    onClick = onCancel,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    border = BorderStroke(1.5.dp, ludoRed.copy(alpha = 0.6f)),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = ludoRed)
                ) {
                    Icon(Icons.Default.Close, contentDescription = "Cancel Search")
                    Spacer(modifier = Modifier.width(8.dp))
                    Text("খেলা বাতিল করুন", fontWeight = FontWeight.Bold)
                }
            } else {
                // Takes the place of the cancel button once an opponent is found. SpaceBetween
                // then still has a bottom child, so the details column keeps a gap below it
                // instead of moving to the bottom edge.
                Spacer(modifier = Modifier.height(48.dp))
            }
        }
    }
}
