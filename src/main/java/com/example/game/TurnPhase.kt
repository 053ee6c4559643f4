/*
 * The stage of the current turn, ending with the game over.
 */
package com.example.game

enum class TurnPhase { WAITING_FOR_ROLL, ANIMATING, WAITING_FOR_TOKEN_SELECTION, GAME_OVER }
