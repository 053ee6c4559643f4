/*
 * Holds an immutable snapshot of matchmaking for one match; by default it starts a sixty-second
 * wait with one of two players joined and no opponent found.
 */
package com.example.ui.viewmodel

import com.example.data.model.TournamentMatch

data class MatchmakingState(
    val match: TournamentMatch,
    val secondsRemaining: Int = 60,
    val joinedPlayersCount: Int = 1,
    val totalRequiredPlayers: Int = 2,
    val statusText: String = "অনলাইন প্রতিদ্বন্দ্বী খোঁজা হচ্ছে...",
    val isOpponentFound: Boolean = false,
    val foundOpponentName: String? = null
)
