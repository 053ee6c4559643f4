/*
 * Builds the shared Compose pieces of a Ludo game screen: a tappable die that tumbles and flickers
 * through random faces while rolling, a canvas that lays out die pips, a player card that pulses
 * on its turn and embeds the die, a one-line banner, and a card whose button copies a number to
 * the clipboard. PlayerPod passes its dice value, rolling flag and click handler into LudoDice,
 * which hands the face to DiceDotsCanvas for drawing. Beyond animation state nothing is stored
 * here. The caller owns the dice value, the rolling flag and the turn timer, and must set
 * isRolling true to start a roll and false to settle on the result.
 */
package com.example.ui.components

import androidx.compose.animation.core.Animatable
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
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Casino
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.PlayerColor
import com.example.ui.theme.gold40
import com.example.ui.theme.gold80
import com.example.ui.theme.goldAccent
import com.example.ui.theme.ludoBlue
import com.example.ui.theme.ludoGreen
import com.example.ui.theme.ludoRed
import com.example.ui.theme.ludoYellow
import com.example.ui.theme.surfaceCard
import com.example.ui.theme.surfaceElevated
import com.example.ui.theme.surfaceHighlight
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import com.example.ui.theme.winGreen

/**
 * Shows a roll icon when value is 0 and no roll is running, otherwise pips; taps are ignored while
 * rolling or when enabled is false.
 */
@Composable
fun LudoDice(
    value: Int,
    isRolling: Boolean,
    playerColor: PlayerColor,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: Dp = 56.dp,
    enabled: Boolean = true
) {
    // The angle is remembered across recompositions and keeps growing: the first roll goes from 0
    // to 720, the second from 720 to 1440. Each roll therefore starts from where the last one
    // stopped instead of jumping back.
    val tumbleAngle = remember { Animatable(0f) }

    // Keyed on isRolling, so the effect restarts whenever the flag flips, and the running
    // animation is cancelled when it turns false. A roll is two full turns in 500 ms at constant
    // speed; if isRolling stays true longer than that, the die stops turning but stays enlarged.
    LaunchedEffect(isRolling) {
        if (isRolling) {
            tumbleAngle.animateTo(
                tumbleAngle.value + 720f,
                animationSpec = tween(500, easing = LinearEasing)
            )
        }
    }

    val activeColor = when (playerColor) {
        PlayerColor.RED -> ludoRed
        PlayerColor.GREEN -> ludoGreen
        PlayerColor.YELLOW -> ludoYellow
        PlayerColor.BLUE -> ludoBlue
    }
    // The enlargement is a fixed jump to 1.15, not animated, and lasts exactly as long as
    // isRolling is true.
    val pulseScale = if (isRolling) 1.15f else 1.0f
    // Reading tumbleAngle.value here makes this composable recompose on every animation frame,
    // which also reruns the random face pick below. Once rolling ends the tilt drops to 0; since
    // each roll adds a multiple of 360 the resting pose looks the same anyway.
    val rotate = if (isRolling) tumbleAngle.value else 0f

    // The same 14 dp rounded shape is used for shadow, clip and border so the three outlines line
    // up, and the shadow is tinted with the player's colour.
    Box(
        modifier = modifier
            .size(size)
            .scale(pulseScale)
            .rotate(rotate)
            .shadow(12.dp, shape = RoundedCornerShape(14.dp), ambientColor = activeColor, spotColor = activeColor)
            .clip(RoundedCornerShape(14.dp))
            .background(
                Brush.linearGradient(
                    colors = listOf(
                        Color.White,
                        Color(0xFFF1F5F9),
                        Color(0xFFE2E8F0)
                    )
                )
            )
            .border(2.5.dp, activeColor, RoundedCornerShape(14.dp))
            .clickable(enabled = enabled && !isRolling, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // A value of 0 is treated as "nothing rolled yet"; during a roll the pips are shown even
        // if value is still 0.
        if (value == 0 && !isRolling) {
            Icon(
                imageVector = Icons.Default.Casino,
                contentDescription = "Roll Dice",
                modifier = Modifier.size(size * 0.65f),
                tint = activeColor
            )
        } else {
            // A new random face from 1 to 6 is picked on each recomposition, so faces flicker as
            // long as the angle animates and then hold on the last pick until rolling ends. The
            // real value is only shown when isRolling is false.
            val activeFaceVal = if (isRolling) (1..6).random() else value
            DiceDotsCanvas(
                value = activeFaceVal,
                dotColor = if (activeFaceVal == 6) gold40 else Color(0xFF0F172A),
                modifier = Modifier.size(size * 0.75f)
            )
        }
    }
}

/**
 * Places pips on a 3×3 grid at 25, 50 and 75 percent of the width and height, with radius 11
 * percent of the width. For the 42 dp canvas inside a 56 dp die, columns sit at 10.5, 21 and 31.5
 * dp and r is about 4.6 dp. On a non-square canvas the radius still follows the width only.
 */
@Composable
fun DiceDotsCanvas(
    value: Int,
    dotColor: Color,
    modifier: Modifier = Modifier
) {
    Canvas(modifier = modifier) {
        val w = size.width
        val h = size.height
        val r = w * 0.11f
        val pxLeft = w * 0.25f
        val pxCenter = w * 0.50f
        val pxRight = w * 0.75f
        val pyTop = h * 0.25f
        val pyCenter = h * 0.50f
        val pyBottom = h * 0.75f

        when (value) {
            // The lone pip of a one is drawn 1.3 times larger, about 6 dp on a 42 dp canvas.
            1 -> drawCircle(dotColor, r * 1.3f, Offset(pxCenter, pyCenter))
            2 -> {
                drawCircle(dotColor, r, Offset(pxLeft, pyTop))
                drawCircle(dotColor, r, Offset(pxRight, pyBottom))
            }
            3 -> {
                drawCircle(dotColor, r, Offset(pxLeft, pyTop))
                drawCircle(dotColor, r, Offset(pxCenter, pyCenter))
                drawCircle(dotColor, r, Offset(pxRight, pyBottom))
            }
            4 -> {
                drawCircle(dotColor, r, Offset(pxLeft, pyTop))
                drawCircle(dotColor, r, Offset(pxRight, pyTop))
                drawCircle(dotColor, r, Offset(pxLeft, pyBottom))
                drawCircle(dotColor, r, Offset(pxRight, pyBottom))
            }
            5 -> {
                drawCircle(dotColor, r, Offset(pxLeft, pyTop))
                drawCircle(dotColor, r, Offset(pxRight, pyTop))
                drawCircle(dotColor, r, Offset(pxCenter, pyCenter))
                drawCircle(dotColor, r, Offset(pxLeft, pyBottom))
                drawCircle(dotColor, r, Offset(pxRight, pyBottom))
            }
            6 -> {
                drawCircle(dotColor, r, Offset(pxLeft, pyTop))
                drawCircle(dotColor, r, Offset(pxRight, pyTop))
                drawCircle(dotColor, r, Offset(pxLeft, pyCenter))
                drawCircle(dotColor, r, Offset(pxRight, pyCenter))
                drawCircle(dotColor, r, Offset(pxLeft, pyBottom))
                drawCircle(dotColor, r, Offset(pxRight, pyBottom))
            }
            else -> drawCircle(dotColor, r, Offset(pxCenter, pyCenter))
        }
    }
}

/**
 * Card for one player: avatar, name, tokens finished out of the target, a countdown on their turn,
 * and a smaller 44 dp die.
 */
@Composable
fun PlayerPod(
    name: String,
    color: PlayerColor,
    isBot: Boolean,
    isCurrentTurn: Boolean,
    turnSecondsRemaining: Int,
    finishedTokensCount: Int,
    winningTarget: Int,
    diceValue: Int,
    isRolling: Boolean,
    onDiceClick: () -> Unit,
    isHuman: Boolean,
    modifier: Modifier = Modifier
) {
    val podColor = when (color) {
        PlayerColor.RED -> ludoRed
        PlayerColor.GREEN -> ludoGreen
        PlayerColor.YELLOW -> ludoYellow
        PlayerColor.BLUE -> ludoBlue
    }

    // The infinite transition runs for every pod all the time; its value is only applied to the
    // card while isCurrentTurn is true.
    val pulseTransition = rememberInfiniteTransition(label = "pulse")
    // Scale goes 1.0 to 1.05 in 600 ms and back, so one full pulse takes 1.2 s.
    val pulseScale by pulseTransition.animateFloat(
        initialValue = 1.0f,
        targetValue = 1.05f,
        animationSpec = infiniteRepeatable(
            animation = tween(600, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "glow"
    )

    // The active player gets a pulsing scale, a deeper shadow, a highlighted background and a
    // thicker border in their colour; others get a faint translucent white border.
    Card(
        modifier = modifier
            .scale(if (isCurrentTurn) pulseScale else 1.0f)
            .shadow(
                elevation = if (isCurrentTurn) 12.dp else 4.dp,
                shape = RoundedCornerShape(16.dp),
                ambientColor = podColor
            ),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isCurrentTurn) surfaceHighlight else surfaceCard
        ),
        border = BorderStroke(
            width = if (isCurrentTurn) 2.dp else 1.dp,
            color = if (isCurrentTurn) podColor else Color(0x33FFFFFF)
        )
    ) {
        Row(
            modifier = Modifier.padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(podColor.copy(alpha = 0.2f))
                    .border(2.dp, podColor, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.Person,
                    contentDescription = name,
                    modifier = Modifier.size(24.dp),
                    tint = podColor
                )
            }

            // weight(1f) lets the name column take the space left by the avatar and die, so a long
            // name is cut with an ellipsis instead of pushing the die off.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top
            ) {
                Text(
                    text = name,
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold, color = textPrimary),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // The finished count is shown out of the tokens needed to win.
                    Text(
                        text = "হোম: $finishedTokensCount/$winningTarget",
                        style = MaterialTheme.typography.labelSmall.copy(color = gold80)
                    )
                    
                    // The countdown shows only on the player's own turn and turns red at 4 seconds
                    // or fewer: 5 is green, 4, 0 or a negative value are red.
                    if (isCurrentTurn) {
                        Text(
                            text = "• ${turnSecondsRemaining}s",
                            style = MaterialTheme.typography.labelSmall.copy(
                                color = if (turnSecondsRemaining <= 4) ludoRed else winGreen,
                                fontWeight = FontWeight.Bold
                            )
                        )
                    }
                }
            }

            // A human's die is always shown; other players' dice appear only on their turn or
            // while they hold a nonzero value. The die can be tapped only by a human on their own
            // turn when no roll is running, so during a bot's turn its die is visible but
            // disabled.
            if (isHuman || isCurrentTurn || diceValue > 0) {
                LudoDice(
                    value = diceValue,
                    isRolling = isRolling,
                    playerColor = color,
                    onClick = onDiceClick,
                    size = 44.dp,
                    enabled = isHuman && isCurrentTurn && !isRolling
                )
            }
        }
    }
}

/**
 * Shows tickerText on one line cut with an ellipsis beside a trophy icon; the text does not move
 * by itself, so any change comes from the caller passing new text.
 */
@Composable
fun LiveWinnerTickerBanner(
    tickerText: String,
    modifier: Modifier = Modifier
) {
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = surfaceElevated.copy(alpha = 0.9f)
        ),
        border = BorderStroke(1.dp, gold40.copy(alpha = 0.4f))
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Icon(
                imageVector = Icons.Default.EmojiEvents,
                contentDescription = "Winning",
                modifier = Modifier.size(18.dp),
                tint = gold80
            )
            Text(
                text = tickerText,
                style = MaterialTheme.typography.bodySmall.copy(
                    color = goldAccent,
                    fontWeight = FontWeight.Medium
                ),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/**
 * Shows a method name, a number and an account type, with a button that copies the number to the
 * clipboard.
 */
@Composable
fun CopyablePaymentCard(
    methodName: String,
    methodNumber: String,
    accountType: String,
    accentColor: Color,
    modifier: Modifier = Modifier
) {
    // The clipboard manager is read during composition and captured by the click handler below.
    val clipboardManager = LocalClipboardManager.current
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = surfaceCard),
        border = BorderStroke(1.5.dp, accentColor.copy(alpha = 0.6f))
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // weight(1f) keeps the copy button at its own size on the right however long the text
            // is.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                Text(
                    text = methodName,
                    style = MaterialTheme.typography.titleMedium.copy(
                        color = accentColor,
                        fontWeight = FontWeight.Bold
                    )
                )
                // The number is displayed exactly as given, hyphens included; only the copied text
                // is cleaned.
                Text(
                    text = methodNumber,
                    style = MaterialTheme.typography.headlineSmall.copy(
                        color = textPrimary,
                        fontWeight = FontWeight.ExtraBold,
                        letterSpacing = 1.sp
                    )
                )
                Text(
                    text = accountType,
                    style = MaterialTheme.typography.bodySmall.copy(color = textSecondary)
                )
            }

            IconButton(
                onClick = {
                    clipboardManager.setText(AnnotatedString(methodNumber.replace("-", "").trim()))
                },
                modifier = Modifier.background(
                    color = accentColor.copy(alpha = 0.15f),
                    shape = CircleShape
                )
            ) {
                Icon(
                    imageVector = Icons.Default.ContentCopy,
                    contentDescription = "Copy Number",
                    tint = accentColor
                )
            }
        }
    }
}
