/*
 * Holds four ready-made composable lambdas as properties of one object, so every caller gets the
 * same lambda instance instead of building a new one. Two of them draw a single tinted icon. The
 * other two are row contents that place an icon, an 8 dp gap and a text label, in that order.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.ui.theme.gold80
import com.example.ui.theme.textPrimary

internal object ComposableSingletonsLudoGameScreen {
  /**
   * The icon is always tinted white, whatever the theme. The content description lets screen
   * readers announce the exit action.
   */
  val exitGameIcon: @Composable () -> Unit =
      { -> Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Exit Game", tint = Color.White) }

  /**
   * Tinted with the theme's gold80 colour instead of white.
   */
  val quickChatIcon: @Composable () -> Unit =
      { -> Icon(Icons.Default.Chat, contentDescription = "Quick Chat", tint = gold80) }

  /**
   * The RowScope receiver means this can only run inside a Row-based slot, such as a button's
   * content. The icon has no tint argument, so it uses the surrounding content colour, while the
   * text is bold white.
   */
  val playAgainLabel: @Composable RowScope.() -> Unit =
      { -> Icon(Icons.Default.Replay, contentDescription = "Play Again")
        Spacer(Modifier.width(8.dp))
        Text(
          "আবার খেলুন",
          color = Color.White,
          fontWeight = FontWeight.Bold
        ) }

  /**
   * Its label uses textPrimary and normal weight, unlike the bold white label above.
   */
  val homeLabel: @Composable RowScope.() -> Unit =
      { -> Icon(Icons.Default.Home, contentDescription = "Home")
        Spacer(Modifier.width(8.dp))
        Text(
          "হোমে ফিরে যান",
          color = textPrimary,
        ) }
}
