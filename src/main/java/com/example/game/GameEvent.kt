/*
 * Models game happenings as immutable values: dice rolls, token moves, kills, tokens reaching
 * home, a win with its prize, and quick chat messages.
 */
package com.example.game

import com.example.data.model.PlayerColor
import com.example.data.model.PlayerState

/**
 * Sealed, so a when expression over GameEvent can be exhaustive without an else branch.
 */
sealed class GameEvent {
    data class DiceRolled(val player: PlayerColor, val value: Int) : GameEvent()
    data class TokenMoved(val color: PlayerColor, val tokenId: Int) : GameEvent()
    data class TokenKilled(val killer: PlayerColor, val victim: PlayerColor) : GameEvent()
    data class TokenReachedHome(val color: PlayerColor) : GameEvent()
    data class GameWon(val winner: PlayerState, val prize: Double) : GameEvent()
    data class QuickChatMessage(val senderName: String, val senderColor: PlayerColor, val message: String) : GameEvent()
}
