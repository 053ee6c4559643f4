/*
 * Where a token currently is, from the yard to finished.
 */
package com.example.data.model

enum class TokenPositionType { YARD, TRACK, HOME_PATH, FINISHED }
