/*
 * Orders leaderboard players by wonAmount, highest first.
 */
package com.example.data.repository

import com.example.data.model.LeaderboardPlayer

class WonAmountDescendingComparator : Comparator<LeaderboardPlayer> {
    override fun compare(a: LeaderboardPlayer, b: LeaderboardPlayer): Int {
        // Passing b before a reverses the natural ascending order.
        return compareValues(b.wonAmount, a.wonAmount)
    }
}
