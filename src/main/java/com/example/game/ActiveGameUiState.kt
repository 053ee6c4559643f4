package com.example.game

import com.example.data.model.GameMode
import com.example.data.model.PlayerState
import com.example.data.model.TournamentMatch

/**
 * A fresh state starts on the first player's turn, waiting for a roll, with no winner, bot
 * enabled, and turnTimeRemaining at 15.
 */
data class ActiveGameUiState(
    val match: TournamentMatch,
    val players: List<PlayerState>,
    val currentTurnIndex: Int = 0,
    val diceValue: Int = 0,
    val isRolling: Boolean = false,
    val phase: TurnPhase = TurnPhase.WAITING_FOR_ROLL,
    val consecutiveSixes: Int = 0, // Number of sixes rolled in a row
    val validTokenIdsToMove: List<Int> = emptyList(),
    val winner: PlayerState? = null,
    val isMatchFinished: Boolean = false,
    val isBotEnabled: Boolean = true, // Single vs Bot flag
    val botWinRatePercent: Int = 45, // Bot win rate, in percent
    val turnTimeRemaining: Int = 15,
    val recentGameLog: String = "খেলা শুরু হয়েছে! চাল দিন।" // Latest game log message
) {
    // Finished tokens needed to win: 2 in two-player matches, 3 otherwise
    val winningTarget: Int get() = if (match.mode == GameMode.TWO_PLAYER) 2 else 3
}
