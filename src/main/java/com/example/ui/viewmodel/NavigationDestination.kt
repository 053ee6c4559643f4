/*
 * Lists the app's screens as a closed set, so a `when` over a destination can be exhaustive;
 * screens without data are singleton objects.
 */
package com.example.ui.viewmodel

import com.example.data.model.TournamentMatch

sealed class NavigationDestination {
    object Login : NavigationDestination()
    object Home : NavigationDestination()
    object Wallet : NavigationDestination()
    object Leaderboard : NavigationDestination()
    object Refer : NavigationDestination()
    object Profile : NavigationDestination()
    object Maintenance : NavigationDestination()
    object AdminAuth : NavigationDestination()
    object AdminPanel : NavigationDestination()
    /**
     * As a data class carrying its match, two such destinations are equal only when their matches
     * are equal.
     */
    data class Matchmaking(val match: TournamentMatch) : NavigationDestination()
    data class GamePlay(val match: TournamentMatch) : NavigationDestination()
}
