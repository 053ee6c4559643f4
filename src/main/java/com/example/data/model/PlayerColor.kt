/*
 * The four seat colours that players, tokens and board positions are keyed by.
 */
package com.example.data.model

enum class PlayerColor { RED, GREEN, YELLOW, BLUE }
