/*
 * Holds one leaderboard row, where isTop is false unless set.
 */
package com.example.data.model

data class LeaderboardPlayer(
    val rank: Int,
    val name: String,
    val avatarId: Int,
    val wonAmount: Double,
    val winRate: Int,
    val matches: Int,
    val isTop: Boolean = false
)
