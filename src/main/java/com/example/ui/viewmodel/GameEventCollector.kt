/*
 * Reacts only to win events: a human winner with a signed-in user is credited through the
 * repository, while any other win only announces the winner.
 */
package com.example.ui.viewmodel

import com.example.game.ActiveGameUiState
import com.example.game.GameEvent
import kotlinx.coroutines.flow.FlowCollector

class GameEventCollector(private val viewModel: MainViewModel) : FlowCollector<GameEvent> {
    override suspend fun emit(value: GameEvent) {
        if (value is GameEvent.GameWon) {
            val user = viewModel._currentUser.value
            // The first non-bot player is treated as the human.
            val humanPlayer = viewModel.activeGameState.value?.players?.firstOrNull { !it.isBot }
            if (value.winner.id != humanPlayer?.id || user == null) {
                viewModel._uiToastMessage.emit("ম্যাচ সমাপ্ত হয়েছে! ${value.winner.name} জয়ী হয়েছে।")
            } else {
                val activeMatch = viewModel.activeGameState.value?.match
                // The active match's first prize overrides the prize carried by the event.
                val prize = activeMatch?.prizeFirst ?: value.prize
                viewModel.repository.awardMatchWinning(user.userId, prize, activeMatch?.title ?: "টুর্নামেন্ট")
                viewModel._uiToastMessage.emit("🎉 অভিনন্দন! আপনি ৳$prize জিতেছেন!")
            }
        }
    }
}
