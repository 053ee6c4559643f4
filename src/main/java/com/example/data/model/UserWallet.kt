package com.example.data.model

// Wallet summary of a player
data class UserWallet(
    val userId: String = "SL-10842",
    val userName: String = "Sample Player",
    val userPhone: String = "01700000000",
    val balance: Double = 0.0,
    val totalWinnings: Double = 0.0,
    val matchesPlayed: Int = 0,
    val matchesWon: Int = 0,
    val avatarId: Int = 1
)
