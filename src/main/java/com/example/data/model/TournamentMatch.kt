package com.example.data.model

// One tournament table offered for a game mode
data class TournamentMatch(
    val id: String,
    val mode: GameMode,
    val entryFee: Double,
    val prizeFirst: Double,
    val prizeSecond: Double,
    val title: String,
    val tag: String,
    val isHot: Boolean = false
)
