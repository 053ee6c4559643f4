/*
 * Lists the supported match sizes, each with English and Bangla labels and its player count.
 */
package com.example.data.model

enum class GameMode(val displayName: String, val banglaName: String, val playersCount: Int) {
    TWO_PLAYER("2 Players", "২ জন প্লেয়ার", 2),
    THREE_PLAYER("3 Players", "৩ জন প্লেয়ার", 3),
    FOUR_PLAYER("4 Players", "৪ জন প্লেয়ার", 4)
}
