package com.example.ui

import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.FreshDatabaseRule
import com.example.MainActivity
import com.example.data.model.GameMode
import com.example.game.ActiveGameUiState
import com.example.game.LudoGameEngine
import com.example.game.TurnPhase
import com.example.runMainLooperFor
import com.example.ui.screens.getTokenGridCoordinate
import com.example.ui.viewmodel.MainViewModel
import com.example.ui.viewmodel.NavigationDestination
import java.time.Duration
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A match played from Home through the real app. Time runs on two clocks here: the view model's
 * and engine's delays on Robolectric's paused main looper, and Compose's effects (snackbars, the
 * chat bubble, the game screen's event collector) on the compose test clock, so [tick] advances both.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class GameScreensTest {
    @get:Rule(order = 0) val db = FreshDatabaseRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private val me = "Demo Player One (আপনি)"
    private val vm by lazy { ViewModelProvider(rule.activity)[MainViewModel::class.java] }
    private fun game() = vm.activeGameState.value!!
    private fun has(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    private fun tick(room: Boolean = true) {
        rule.mainClock.advanceTimeBy(100)
        if (room) runMainLooperFor(100) else shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    private fun advanceUntil(maxMs: Int = 20_000, cond: () -> Boolean) {
        var t = 0
        while (!cond()) { check(t < maxMs) { "not reached in $maxMs ms on ${vm.currentScreen.value}, balance ${vm.currentUser.value?.balance}" }; tick(); t += 100 }
    }

    /** Guest taps a match → Login; logs in → Home with the balance; taps the match again. */
    private fun logInAndJoin() {
        rule.waitUntil(10_000) { has("📢") } // admin config seeded
        rule.onNodeWithText("স্টার্টার ডুয়েট").performScrollTo().performClick()
        advanceUntil { has("লগইন করুন") }
        rule.onNodeWithText("ফোন নম্বর").performTextInput("01000000001")
        rule.onNodeWithText("পাসওয়ার্ড").performTextInput("123456")
        rule.onNodeWithText("লগইন করুন").performClick()
        advanceUntil { has("ব্যালেন্স: ৳500.0") }
        rule.onNodeWithText("স্টার্টার ডুয়েট").performScrollTo().performClick()
        advanceUntil { has("কাউন্টডাউন") }
        advanceUntil { vm.currentUser.value?.balance == 470.0 }
    }

    @Test
    fun matchFromHomeRollsMovesChatsAndReachesTheEndDialog() {
        logInAndJoin()
        // Matchmaking: title, countdown running, both slots, cancel offered; then the opponent.
        assertTrue(has("স্টার্টার ডুয়েট (২ জন প্লেয়ার)") && has("৳30.0") && has("৳50.0"))
        rule.onNodeWithContentDescription("Player Slot 1").assertExists()
        rule.onNodeWithContentDescription("Player Slot 2").assertExists()
        advanceUntil(3_000) { has("58s") }
        rule.onNodeWithText("খেলা বাতিল করুন").assertExists()
        advanceUntil(10_000) { has("রেডি!") }
        assertTrue(has("প্রতিদ্বন্দ্বী: ") && !has("খেলা বাতিল করুন"))

        // Game screen: header, both pods, the board, the human's turn.
        advanceUntil(3_000) { has("পুরস্কার: ৳50.0 • এন্ট্রি ফি: ৳30.0") }
        assertTrue(has("স্টার্টার ডুয়েট (২ জন প্লেয়ার)") && has(me) && has("তানভীর_প্রো") && has("🎲 আপনার চাল! ডাইস রোল করুন"))
        val board = rule.onNode(SemanticsMatcher("square board") {
            it.config.getOrNull(SemanticsProperties.IsTraversalGroup) == true && it.size.width > 600 && it.size.width == it.size.height
        }, useUnmergedTree = true)
        board.assertExists()

        // Quick chat shows the bubble, which goes after 4 s; the untouched turn timer rolls for the human.
        rule.onNodeWithText("🔥 অসাধারণ চাল!").performClick()
        assertTrue(has("💬 $me: 🔥 অসাধারণ চাল!"))
        repeat(170) { tick(room = false) }
        assertFalse(has("💬"))
        assertNotEquals("the turn timer did not roll", 0, game().diceValue)

        // Play on: tap the die and a highlighted token on the human's turns; bots and timers do the rest.
        val die = rule.onNode(hasClickAction() and hasAnySibling(hasText(me)))
        val inset = with(rule.density) { 4.dp.toPx() }
        var rolls = 0; var moves = 0; var steps = 0
        while (!game().isMatchFinished) {
            check(steps < 8_000) { "match not over after ${steps / 10} s: $rolls rolls, $moves moves" }
            val g = game(); val p = g.players[g.currentTurnIndex]
            if (!p.isBot && g.phase == TurnPhase.WAITING_FOR_ROLL && !g.isRolling) {
                die.performClick(); rolls++
                assertTrue("die tap did not roll", game().isRolling)
            } else if (!p.isBot && g.phase == TurnPhase.WAITING_FOR_TOKEN_SELECTION) {
                val (x, y) = getTokenGridCoordinate(p.tokens.first { it.id == g.validTokenIdsToMove.last() }, p.color)
                board.performTouchInput {
                    val cell = (width - 2 * inset) / 15f
                    click(Offset(inset + (x + 0.5f) * cell, inset + (y + 0.5f) * cell))
                }
                moves++
                assertNotEquals("token tap did not move", p.tokens, game().players[g.currentTurnIndex].tokens)
            } else { tick(room = false); steps++ }
        }
        assertTrue(rolls > 0 && moves > 0)

        // End dialog: won or lost as the engine decided; Play Again joins the same match (fee again).
        val won = !game().winner!!.isBot
        assertTrue(has(if (won) "🎉 অভিনন্দন! আপনি জিতেছেন!" else "😢 ম্যাচ সমাপ্ত!"))
        assertFalse(has(if (won) "😢 ম্যাচ সমাপ্ত!" else "🎉 অভিনন্দন! আপনি জিতেছেন!"))
        advanceUntil { vm.currentUser.value?.balance == if (won) 520.0 else 470.0 }
        rule.onNodeWithText("ম্যাচ আবার খেলুন (Play Again)").performClick()
        advanceUntil { has("কাউন্টডাউন") && vm.currentUser.value?.balance == if (won) 490.0 else 440.0 }
        advanceUntil { vm.activeGameState.value?.isMatchFinished == false }

        // Exit goes Home and stops the game's timers.
        rule.onNodeWithContentDescription("Exit").performClick()
        advanceUntil(1_000) { has("ব্যালেন্স: ৳") }
        val left = game()
        repeat(200) { tick(room = false) }
        assertEquals(NavigationDestination.Home, vm.currentScreen.value)
        assertEquals(left, game())

        // A 4-player match's four pods count home tokens out of its target, 3.
        rule.onNodeWithText(GameMode.FOUR_PLAYER.banglaName).performClick()
        rule.onNodeWithText("৪ প্লেয়ার স্টার্টার").performScrollTo().performClick()
        advanceUntil { has("হোম: 0/3") }
        assertEquals(4, rule.onAllNodesWithText("হোম: 0/3").fetchSemanticsNodes().size)
    }

    @Test
    fun cancellingMatchmakingGoesHomeWithTheFeeRefunded() {
        logInAndJoin()
        // The fee/login snackbar sits over the cancel button for its first seconds (reported), so
        // the button's click action is invoked rather than a touch at its centre.
        rule.onNodeWithText("খেলা বাতিল করুন").performSemanticsAction(SemanticsActions.OnClick)
        advanceUntil { has("ব্যালেন্স: ৳500.0") }
        advanceUntil { has("ম্যাচ বাতিল হয়েছে এবং ৳30.0 রিফান্ড করা হয়েছে।") }
        repeat(150) { tick() } // the search no longer finds an opponent or starts a game
        assertEquals(NavigationDestination.Home, vm.currentScreen.value)
        assertNull(vm.activeGameState.value)
        assertTrue(has("ব্যালেন্স: ৳500.0"))
    }

    @Test
    fun anotherPlayersWinEndsTheMatchAsALoss() {
        logInAndJoin()
        vm.updateBotSettings(false, 45) // the opponent is a matched player, not a bot
        advanceUntil { vm.currentScreen.value is NavigationDestination.GamePlay }
        val g = game()
        assertFalse(g.players[1].isBot)
        @Suppress("UNCHECKED_CAST") // the engine's state, set to the end that the other player reached
        val state = LudoGameEngine::class.java.getDeclaredField("_gameState").apply { isAccessible = true }
            .get(vm.gameEngine) as MutableStateFlow<ActiveGameUiState?>
        state.value = g.copy(isMatchFinished = true, phase = TurnPhase.GAME_OVER, winner = g.players[1].copy(isWinner = true))
        advanceUntil(1_000) { has("😢 ম্যাচ সমাপ্ত!") }
        assertFalse(has("🎉 অভিনন্দন! আপনি জিতেছেন!"))
    }
}
