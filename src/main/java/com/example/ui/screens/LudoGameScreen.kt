/*
 * Renders one Ludo match from a nullable ActiveGameUiState snapshot and never changes game state
 * itself; every player action goes upward through the callback lambdas. Until a state arrives it
 * shows only a loading text. Once a state is present it works out the current-turn player and the
 * local human player, then lays out opponent pods, a turn banner, a brief chat bubble, the board,
 * the human's pod and quick-chat buttons in one vertically scrolling column. Chat bubbles come
 * only from QuickChatMessage events read from gameEvents, so a tapped phrase shows only if a
 * matching event arrives. When the match is finished and has a winner, a result dialog is drawn
 * over the screen.
 */
package com.example.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.Message
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.example.data.model.TokenPositionType
import com.example.game.ActiveGameUiState
import com.example.game.GameEvent
import com.example.game.TurnPhase
import com.example.ui.components.PlayerPod
import com.example.ui.theme.darkNavyBg
import com.example.ui.theme.goldAccent
import com.example.ui.theme.gold40
import com.example.ui.theme.gold80
import com.example.ui.theme.ludoRed
import com.example.ui.theme.surfaceCard
import com.example.ui.theme.surfaceElevated
import com.example.ui.theme.surfaceHighlight
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharedFlow

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LudoGameScreen(
    gameState: ActiveGameUiState?,
    gameEvents: SharedFlow<GameEvent>,
    onRollDice: () -> Unit,
    onMoveToken: (Int) -> Unit,
    onQuickChat: (String) -> Unit,
    onExit: () -> Unit,
    onRematch: () -> Unit
) {
    // This early return comes before the remember and LaunchedEffect calls. While the state is
    // null, no chat state exists and no events are collected, so a QuickChatMessage sent during
    // loading never shows as a bubble.
    if (gameState == null) {
        // Loading placeholder, centred in the full screen. It has no exit control, so nothing here
        // calls onExit while the state is missing.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("গেম লোড হচ্ছে...", color = textPrimary)
        }
        // Returning here also removes the chat state and the event collector from composition. If
        // gameState goes back to null mid-match, any visible bubble is lost, and collection starts
        // again from scratch when the state returns.
        return
    }

    // Chat bubble state
    var showChatSheet by remember { mutableStateOf(false) }
    // Holds the sender and the message. Null means no bubble. It is set only from
    // GameEvent.QuickChatMessage, never directly by the quick-chat buttons.
    var activeChatBubble by remember { mutableStateOf<Pair<String, String>?>(null) }

    // Keyed on Unit, this starts once, when composition first gets past the null check. It keeps
    // collecting the gameEvents instance it saw first, even if a different flow is passed later.
    // It is cancelled when the screen leaves composition.
    LaunchedEffect(Unit) {
        // collect handles one event at a time. While the 4-second delay below runs, later events
        // wait until the delay ends, so bubbles are shown one after another and never overlap.
        gameEvents.collect { event ->
            if (event is GameEvent.QuickChatMessage) {
                // Non-chat events are ignored here; only QuickChatMessage changes the bubble.
                activeChatBubble = Pair(event.senderName, event.message)
                // The bubble stays for 4000 ms, or 4 seconds, before the clear check below runs.
                delay(4000)
                // The bubble is cleared only if its message text still matches this event's text.
                // The comparison uses the message and ignores the sender.
                if (activeChatBubble?.second == event.message) {
                    activeChatBubble = null
                }
            }
        }
    }

    // getOrNull gives null for an out-of-range currentTurnIndex. In that case no pod is marked as
    // the current turn, and isHumanTurn is false.
    val currentTurnPlayer = gameState.players.getOrNull(gameState.currentTurnIndex)
    // The human is the first non-bot player. If all players are bots, players[0] stands in, and
    // its turns then count as the human's turn. An empty players list makes players[0] throw.
    val humanPlayer = gameState.players.firstOrNull { !it.isBot } ?: gameState.players[0]
    // Every turn-dependent choice below depends on this flag: banner colours and text, and which
    // pod shows the dice. It compares ids, not object identity.
    val isHumanTurn = currentTurnPlayer?.id == humanPlayer.id

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        // Title line joins the match title with the mode's Bangla name in
                        // parentheses.
                        Text(
                            text = "${gameState.match.title} (${gameState.match.mode.banglaName})",
                            style = MaterialTheme.typography.titleMedium.copy(
                                color = goldAccent,
                                fontWeight = FontWeight.Bold
                            )
                        )
                        // Subtitle shows match.prizeFirst and match.entryFee, each after a taka
                        // sign.
                        Text(
                            text = "পুরস্কার: ৳${gameState.match.prizeFirst} • এন্ট্রি ফি: ৳${gameState.match.entryFee}",
                            style = MaterialTheme.typography.bodySmall.copy(color = textSecondary)
                        )
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onExit) {
                        // The exit icon calls onExit at once, with no confirmation step.
                        Icon(Icons.Default.ExitToApp, "Exit", tint = MaterialTheme.colorScheme.onSurface)
                    }
                },
                actions = {
                    IconButton(onClick = { showChatSheet = !showChatSheet }) {
                        Icon(Icons.Default.Message, "Chat", tint = MaterialTheme.colorScheme.primary)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = surfaceElevated
                )
            )
        },
        containerColor = darkNavyBg
    ) { paddingValues ->

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // --- Top Opponent Displays ---
            // We will display non-human players at top in a row.
            val adversaries = gameState.players.filter { it.id != humanPlayer.id }
            // Each opponent pod gets weight 1f, so opponents share the width equally. For example,
            // three opponents each get a third of the row after the 8 dp gaps.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Every player whose id differs from the human's goes here, bots and other humans
                // alike, in players-list order.
                adversaries.forEach { player ->
                    val isTheirTurn = currentTurnPlayer?.id == player.id
                    // Progress counts only tokens whose type is FINISHED. It is shown against
                    // winningTarget.
                    val finishedCount = player.tokens.count { it.type == TokenPositionType.FINISHED }
                    // Every opponent pod gets the same shared turnTimeRemaining. Only the pod
                    // whose turn it is shows the dice value and rolling state; the others get 0
                    // and false.
                    PlayerPod(
                        modifier = Modifier.weight(1f),
                        name = player.name,
                        color = player.color,
                        isBot = player.isBot,
                        isCurrentTurn = isTheirTurn,
                        turnSecondsRemaining = gameState.turnTimeRemaining,
                        finishedTokensCount = finishedCount,
                        winningTarget = gameState.winningTarget,
                        diceValue = if (isTheirTurn) gameState.diceValue else 0,
                        isRolling = isTheirTurn && gameState.isRolling, // rolling dice for them
                        onDiceClick = {}, // Cannot roll for adversaries
                        isHuman = false
                    )
                }
            }

            // Gap between the opponent row and the turn banner.
            Spacer(modifier = Modifier.height(10.dp))

            // Dynamic turn indicator
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(
                    containerColor = if (isHumanTurn) surfaceHighlight else surfaceCard
                ),
                border = BorderStroke(1.5.dp, if (isHumanTurn) gold80 else Color(0x33FFFFFF))
            ) {
                // The banner is highlighted with surfaceHighlight and a gold border only on the
                // human's turn. Otherwise it uses surfaceCard and a faint translucent white
                // border.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // On the human's turn, the WAITING_FOR_ROLL phase shows the roll prompt, and
                    // every other phase shows the tap-a-token prompt. On any other player's turn
                    // the banner shows recentGameLog instead.
                    val statusText = if (isHumanTurn) {
                        when (gameState.phase) {
                            // Only WAITING_FOR_ROLL is matched by name, so any new TurnPhase value
                            // falls into the token prompt.
                            TurnPhase.WAITING_FOR_ROLL -> "🎲 আপনার চাল! ডাইস রোল করুন"
                            else -> "👆 টোকেন চাপুন এগি\u09af\u09bcে যেতে"
                        }
                    } else {
                        // Whatever recentGameLog holds is shown as is, including an empty string.
                        gameState.recentGameLog
                    }

                    // Text colour also follows isHumanTurn: gold for the human's prompts, and the
                    // primary text colour for the log.
                    Text(
                        text = statusText,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyMedium.copy(
                            color = if (isHumanTurn) goldAccent else textPrimary,
                            fontWeight = FontWeight.Bold
                        )
                    )
                }
            }

            // Chat Bubble Overlay
            AnimatedVisibility(visible = activeChatBubble != null) {
                // The null check is needed because the state is nullable. When the bubble is
                // cleared, the value is already null while the exit animation runs, so the card's
                // content disappears at the start of the fade.
                activeChatBubble?.let { (sender, msg) ->
                    Card(
                        modifier = Modifier
                            .padding(vertical = 4.dp),
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(containerColor = surfaceElevated),
                        border = BorderStroke(1.dp, gold40)
                    ) {
                        // Bubble text is the sender name and the message, separated by a colon.
                        Text(
                            text = "💬 $sender: $msg",
                            modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp),
                            style = MaterialTheme.typography.bodySmall.copy(color = goldAccent)
                        )
                    }
                }
            }

            // Next comes the board, which gets the full players list, the ids of tokens that may
            // move, and the current-turn player. Token taps go straight to onMoveToken with the
            // tapped token's Int id.
            Spacer(modifier = Modifier.height(8.dp))

            // --- Interactive Board ---
            LudoBoardView(
                players = gameState.players,
                validTokenIdsToMove = gameState.validTokenIdsToMove,
                currentTurnPlayer = currentTurnPlayer,
                onTokenClicked = onMoveToken
            )

            // Gap between the board and the human's pod.
            Spacer(modifier = Modifier.height(12.dp))

            // --- Human Footer ---
            val humanFinished = humanPlayer.tokens.count { it.type == TokenPositionType.FINISHED }
            // The roll callback is passed whether or not it is the human's turn. isCurrentTurn,
            // diceValue and isRolling carry the turn state. isBot and isHuman are fixed, even when
            // players[0] stood in as the human.
            PlayerPod(
                modifier = Modifier.fillMaxWidth(),
                name = humanPlayer.name,
                color = humanPlayer.color,
                isBot = false,
                isCurrentTurn = isHumanTurn,
                turnSecondsRemaining = gameState.turnTimeRemaining,
                finishedTokensCount = humanFinished,
                winningTarget = gameState.winningTarget,
                diceValue = if (isHumanTurn) gameState.diceValue else 0,
                isRolling = isHumanTurn && gameState.isRolling,
                onDiceClick = onRollDice,
                isHuman = true
            )

            // Gap between the human's pod and the quick-chat row.
            Spacer(modifier = Modifier.height(8.dp))

            // --- Quick Chat Action Horizontal Row ---
            val quickChats = listOf(
                "🔥 অসাধারণ চাল!",
                "👏 সাবাস ভাই!",
                "🎯 মারো রে ভাই!",
                "🏆 এবার আমি জিতবো!",
                "😄 ভালো খেলা হচ্ছে!",
                "⚡ দ্রুত চাল দিন!"
            )

            // A horizontal LazyRow inside the vertically scrolling column. The six phrases scroll
            // sideways when they do not fit the width.
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The tapped phrase is passed unchanged to onQuickChat.
                items(quickChats) { msg ->
                    OutlinedButton(
                        onClick = { onQuickChat(msg) },
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = MaterialTheme.colorScheme.primary
                        ),
                        border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.6f)),
                        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp)
                    ) {
                        // Button label is the exact phrase that is sent.
                        Text(text = msg, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }

    // --- GAME END DIALOG ---
    if (gameState.isMatchFinished && gameState.winner != null) {
        // Only the local player's own win counts as a win here.
        val won = gameState.winner.id == humanPlayer.id
        // Dismissing the dialog, by tapping outside it or pressing back, calls onExit, the same as
        // the Exit button. The dialog stays composed for as long as isMatchFinished is true and
        // winner is non-null.
        Dialog(onDismissRequest = onExit) {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
                    .shadow(24.dp, RoundedCornerShape(24.dp), spotColor = goldAccent, ambientColor = goldAccent),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = surfaceCard),
                border = BorderStroke(2.5.dp, goldAccent)
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Circle behind the icon: translucent gold for a win, and translucent ludoRed
                    // for any other result.
                    Box(
                        modifier = Modifier
                            .size(72.dp)
                            .clip(CircleShape)
                            .background(if (won) goldAccent.copy(alpha = 0.2f) else ludoRed.copy(alpha = 0.2f)),
                        contentAlignment = Alignment.Center
                    ) {
                        // The same trophy icon is used for both outcomes; only its tint changes
                        // with won.
                        Icon(
                            imageVector = Icons.Default.EmojiEvents,
                            contentDescription = "Victory",
                            modifier = Modifier.size(48.dp),
                            tint = if (won) goldAccent else ludoRed
                        )
                    }

                    Spacer(modifier = Modifier.height(16.dp))

                    // The headline picks between the win and the match-over strings using won
                    // alone.
                    Text(
                        text = if (won) "🎉 অভিনন্দন! আপনি জিতেছেন!" else "😢 ম্যাচ সমাপ্ত!",
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.headlineSmall.copy(
                            color = if (won) goldAccent else textPrimary,
                            fontWeight = FontWeight.ExtraBold
                        )
                    )

                    Spacer(modifier = Modifier.height(8.dp))

                    // On a win, the text shows match.prizeFirst. On a loss, it shows the winner's
                    // name instead, so any result where the human did not win gets this branch.
                    Text(
                        text = if (won) {
                            "আপনি প্রথম স্থান অধিকার করে ৳${gameState.match.prizeFirst} জিতেছেন! টাকা আপনার ব্যালেন্সে যোগ করা হ\u09dfেছে।"
                        } else {
                            "বিজ\u09dfী: ${gameState.winner.name}। পরবর্তী ম্যাচে শুভকামনা!"
                        },
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyMedium.copy(color = textSecondary)
                    )

                    Spacer(modifier = Modifier.height(20.dp))

                    // Rematch only calls onRematch. Closing this dialog depends on the new state
                    // that comes back.
                    Button(
                        onClick = onRematch,
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(14.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = gold40)
                    ) {
                        Text("ম্যাচ আবার খেলুন (Play Again)", color = Color.White, fontWeight = FontWeight.Bold)
                    }

                    Spacer(modifier = Modifier.height(8.dp))

                    // Exit calls onExit, the same callback as dismissing the dialog and the top
                    // bar's exit icon.
                    Button(
                        onClick = onExit,
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(14.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = surfaceElevated)
                    ) {
                        Text("ড্যাশবোর্ডে ফিরে যান (Exit)", color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }
    }
}
