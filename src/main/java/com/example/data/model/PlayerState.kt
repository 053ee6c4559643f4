/*
 * One seat in a game, with its four tokens, win flag and finishing rank.
 */
package com.example.data.model

/**
 * A new player gets four tokens with ids 0 to 3, all in the yard with both steps at -1.
 */
data class PlayerState(
    val id: String,
    val name: String,
    val color: PlayerColor,
    val isBot: Boolean,
    val avatarId: Int,
    val tokens: List<TokenState> = List(4) { TokenState(it, TokenPositionType.YARD, -1, -1) },
    val isWinner: Boolean = false,
    val rank: Int = 0
)
