/*
 * Plays complete LudoGameEngine matches in coroutine virtual time and replays each one against the
 * rules. play runs the engine inside runTest, logs every gameState value and gameEvents item with
 * its virtual time, can drive the human seat with random pauses, and advances time until the match
 * ends. check then walks that log once with per-turn counters, asserting rolls, move distances,
 * captures, bonus rolls, turn passing and the finish, while a shared Seen records which rules
 * occurred. The last test drives the engine by hand to check repeated and early taps.
 */
package com.example.game

import com.example.data.model.GameMode
import com.example.data.model.PlayerColor
import com.example.data.model.PlayerState
import com.example.data.model.TokenPositionType.FINISHED
import com.example.data.model.TokenPositionType.HOME_PATH
import com.example.data.model.TokenPositionType.TRACK
import com.example.data.model.TokenPositionType.YARD
import com.example.data.model.TokenState
import com.example.data.model.TournamentMatch
import kotlin.random.Random
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Whole matches played by LudoGameEngine in virtual time; the rules are checked on every recorded
 * state transition and event. */
@OptIn(ExperimentalCoroutinesApi::class)
class LudoGameEngineTest {
    /**
     * Passed as TournamentMatch's fourth argument; the GameWon event must carry exactly this
     * amount.
     */
    private val prize = 18.0

    /** Every state and event of one match, in order, with its virtual time. */
    private class Rec(val log: List<Pair<Long, Any>>) {
        val states get() = log.map { it.second }.filterIsInstance<ActiveGameUiState>()
        val events get() = log.map { it.second }.filterIsInstance<GameEvent>()
    }

    /**
     * These counters add up across every match passed to check, and the coverage test keeps
     * playing until they reach its minimums.
     */
    private class Seen { var matches = 0; var exits = 0; var captures = 0; var plainCaptures = 0; var homes = 0; var threeSixes = 0; var safeShares = 0 }

    /**
     * Tokens a player needs home to win: 2 in two-player matches, 3 in the other modes.
     */
    private fun target(mode: GameMode) = if (mode == GameMode.TWO_PLAYER) 2 else 3
    private fun PlayerState.home() = tokens.count { it.type == FINISHED }

    /** Steps from the colour's yard: track 0..50, corridor 51..55, home 56. */
    private fun progress(t: TokenState, c: PlayerColor): Int = when (t.type) {
        YARD -> -1
        // Steps from the colour's start cell around the 52-cell track; adding 52 keeps the value
        // non-negative before %, e.g. a start of 13 with trackStep 5 gives (5 − 13 + 52) % 52 =
        // 44.
        TRACK -> (t.trackStep - LudoBoardConstants.START_TRACK_INDEX.getValue(c) + 52) % 52
        HOME_PATH -> 51 + t.homeStep
        FINISHED -> 56
    }

    /**
     * A yard token needs a 6, and any other unfinished token may not pass 56; e.g. progress 53
     * with a roll of 4 would reach 57, so that token cannot move.
     */
    private fun canMove(t: TokenState, c: PlayerColor, roll: Int) =
        if (t.type == YARD) roll == 6 else t.type != FINISHED && progress(t, c) + roll <= 56

    /** Plays one match to its end: [human] null leaves the human seat to time out, else it rolls and picks
     * valid tokens after random pauses, well before the timer runs out. */
    private fun play(mode: GameMode, bots: Boolean, human: Random?, seen: Seen = Seen(), chat: String? = null): Rec {
        val log = mutableListOf<Pair<Long, Any>>()
        runTest(timeout = 2.minutes) {
            // The engine's coroutines run in backgroundScope, which runTest cancels at the end
            // instead of waiting for them.
            val engine = LudoGameEngine(backgroundScope)
            // Collectors on an unconfined test dispatcher run as soon as a value is emitted, so
            // the log keeps states and events in emission order with their virtual times.
            val now = UnconfinedTestDispatcher(testScheduler)
            backgroundScope.launch(now) { engine.gameState.collect { if (it != null) log += testScheduler.currentTime to it } }
            backgroundScope.launch(now) { engine.gameEvents.collect { log += testScheduler.currentTime to it } }
            if (human != null) backgroundScope.launch {
                while (true) {
                    delay(human.nextLong(300, 4000))
                    val s = engine.gameState.value ?: continue
                    // Skips when another seat is on turn or fewer than 3 seconds remain, so the
                    // human never races the engine's timeout.
                    if (s.currentTurnIndex != 0 || s.turnTimeRemaining < 3) continue
                    // Both checks read the snapshot s taken before rollDice, so a token is picked
                    // on a later pass, once the engine has moved to token selection.
                    if (s.phase == TurnPhase.WAITING_FOR_ROLL) engine.rollDice()
                    if (s.phase == TurnPhase.WAITING_FOR_TOKEN_SELECTION) engine.moveToken(s.validTokenIdsToMove.random(human))
                }
            }
            engine.initializeMatch(TournamentMatch("m", mode, 10.0, prize, 5.0, "T", "t"), "Me", bots, 45)
            chat?.let(engine::sendQuickChat)
            var minutes = 0
            // Advances one virtual minute at a time and gives up after 24 × 60 minutes, so a stuck
            // match cannot loop forever.
            while (engine.gameState.value?.isMatchFinished != true && minutes++ < 24 * 60) advanceTimeBy(60_000)
            // One more minute after the end must add nothing to the log, which catches timers or
            // bots that keep running.
            val size = log.size
            advanceTimeBy(60_000)
            assertEquals("nothing happens after the match ends", size, log.size)
        }
        return Rec(log).also { check(it, mode, seen) }
    }

    /** Walks the log and asserts the rules on every roll, move, capture and turn change. */
    private fun check(rec: Rec, mode: GameMode, seen: Seen) {
        // Seat order, colours and bot flags are taken from the first state and treated as fixed
        // for the whole match.
        val seats = rec.states.first().players
        var prev: ActiveGameUiState? = null
        // Per-turn counters: rolled means the seat on turn has rolled, moved that a move followed
        // the latest roll, bonus that this move earns another roll, and sixes the run of 6s;
        // announced holds a TokenMoved id until its state change appears.
        var roll = 0; var rolled = false; var sixes = 0; var moved = false; var bonus = false
        var kills = 0; var captured = 0; var homeEvents = 0; var homes = 0; var lastAction = 0L; var announced: Int? = null
        fun action(time: Long, onTurn: Int) {
            // Each roll, move or turn pass counts as an action, and a bot's action must come
            // within 3000 ms of the previous one.
            if (seats[onTurn].isBot) assertTrue("a bot acts by itself, without waiting for its timer", time - lastAction <= 3000)
            lastAction = time
        }
        for ((time, e) in rec.log) when (e) {
            is GameEvent.TokenKilled -> kills++
            is GameEvent.TokenReachedHome -> homeEvents++
            is GameEvent.TokenMoved -> { assertEquals(null, announced); announced = e.tokenId }
            is GameEvent.DiceRolled -> {
                val p = prev!!
                action(time, p.currentTurnIndex)
                assertEquals("only the player on turn rolls", seats[p.currentTurnIndex].color, e.player)
                assertEquals("every TokenMoved event moved a token", null, announced)
                // A second roll in the same turn is allowed only after a move that earned a bonus.
                if (rolled) assertTrue("a player rolls again only after a 6, a capture or reaching home", moved && bonus)
                sixes = if (e.value == 6) sixes + 1 else 0
                if (sixes == 3) seen.threeSixes++
                roll = e.value; rolled = true; moved = false
            }
            is ActiveGameUiState -> {
                val p = prev; prev = e
                if (p == null) continue
                val me = p.currentTurnIndex
                if (me != e.currentTurnIndex) {
                    action(time, me)
                    assertEquals("turns go round the seats", (me + 1) % seats.size, e.currentTurnIndex)
                    assertTrue("a turn passes only after a roll", rolled)
                    assertFalse("a 6, a capture or reaching home keeps the turn", moved && bonus)
                    assertEquals("every TokenMoved event moved a token", null, announced)
                    // Without a move, the turn may pass only on a third 6, or when canMove finds
                    // no movable token for the last roll in the state before the pass.
                    if (!moved) assertTrue("a turn passes without a move only on three sixes or when no token can move",
                        sixes == 3 || p.players[me].tokens.none { canMove(it, seats[me].color, roll) })
                    rolled = false; sixes = 0; moved = false; bonus = false
                    continue
                }
                val c = seats[me].color
                // Compares token by token: moves holds the changed tokens of the seat on turn, and
                // victims holds the before/after pairs of everyone else's changed tokens.
                val moves = (0..3).filter { p.players[me].tokens[it] != e.players[me].tokens[it] }
                val victims = e.players.indices.filter { it != me }.flatMap { j ->
                    (0..3).filter { p.players[j].tokens[it] != e.players[j].tokens[it] }.map { p.players[j].tokens[it] to e.players[j].tokens[it] }
                }
                // States without a move, such as timer ticks and phase changes, must leave the
                // other players' tokens alone.
                if (moves.isEmpty()) { assertTrue("other players' tokens change only in a capture", victims.isEmpty()); continue }
                action(time, me)
                assertEquals("one token moves per roll", 1, moves.size)
                assertEquals("the token named by TokenMoved moves", announced, moves[0]); announced = null
                assertTrue("a move follows a fresh roll", rolled && !moved)
                assertTrue("three sixes in a row forfeit the turn: no move on the third six", sixes < 3)
                val a = p.players[me].tokens[moves[0]]; val b = e.players[me].tokens[moves[0]]
                if (a.type == YARD) {
                    assertEquals("a token leaves the yard only on a 6", 6, roll)
                    assertEquals("a token leaves the yard onto its start cell", TRACK to LudoBoardConstants.START_TRACK_INDEX[c], b.type to b.trackStep)
                    seen.exits++
                } else {
                    // Measured with progress, the distance must equal the roll, and a home-path
                    // token must stay within homeStep 0..4 until it finishes.
                    assertEquals("a token moves exactly the roll, never past home: $a -> $b on $roll", roll, progress(b, c) - progress(a, c))
                    if (b.type == HOME_PATH) assertTrue(b.homeStep in 0..4)
                }
                for ((x, y) in victims) {
                    assertTrue("a captured token stood where the mover landed", b.type == TRACK && x.type == TRACK && x.trackStep == b.trackStep)
                    assertFalse("no capture on a safe cell", b.trackStep in LudoBoardConstants.SAFE_CELLS)
                    // Only type, trackStep and homeStep may change; every other field of the
                    // captured token must stay the same.
                    assertEquals("a captured token goes back to its yard", x.copy(type = YARD, trackStep = -1, homeStep = -1), y)
                }
                // After a landing off a safe cell, no opponent token may remain on that cell, so a
                // missed capture fails here.
                if (b.type == TRACK && b.trackStep !in LudoBoardConstants.SAFE_CELLS) assertTrue("landing on an opponent off a safe cell captures it",
                    e.players.filterIndexed { j, _ -> j != me }.none { pl -> pl.tokens.any { it.type == TRACK && it.trackStep == b.trackStep } })
                if (b.type == TRACK && b.trackStep in LudoBoardConstants.SAFE_CELLS && e.players.any { pl -> pl.color != c && pl.tokens.any { it.type == TRACK && it.trackStep == b.trackStep } }) seen.safeShares++
                if (victims.isNotEmpty()) { seen.captures++; if (roll != 6) seen.plainCaptures++ }
                if (b.type == FINISHED) { seen.homes++; homes++ }
                captured += victims.size
                // The finish flag must match the mover's home count after every move, so a match
                // that ends early or late fails.
                assertEquals("the match ends exactly when the mover has ${target(mode)} tokens home",
                    e.players[me].home() >= target(mode), e.isMatchFinished)
                moved = true; bonus = roll == 6 || victims.isNotEmpty() || b.type == FINISHED
            }
        }
        // Event counts must equal the captures and homecomings found in the state changes.
        assertEquals("a TokenKilled event for every capture", captured, kills)
        assertEquals("a TokenReachedHome event for every token home", homes, homeEvents)
        seen.matches++
    }

    @Test
    fun wholeMatchesRunToAWinnerWhoGetsTheFirstPrize() {
        // Covers every mode with bots, plus two-player with the other seat not a bot; the human
        // never acts, so its timer always runs out.
        for ((mode, bots) in GameMode.entries.map { it to true } + (GameMode.TWO_PLAYER to false)) {
            val rec = play(mode, bots, human = null, chat = "GG")
            val first = rec.states.first()
            assertEquals(mode.playersCount, first.players.size)
            assertEquals("the human sits first as RED", PlayerColor.RED to false, first.players[0].color to first.players[0].isBot)
            assertTrue("the other seats are bots as configured", first.players.drop(1).all { it.isBot == bots })
            assertEquals(mode.playersCount, first.players.map { it.color }.distinct().size)
            // Timer values from the states before the first roll; distinct drops the repeats left
            // by other state changes.
            val ticks = rec.log.takeWhile { it.second !is GameEvent.DiceRolled }.mapNotNull { (it.second as? ActiveGameUiState)?.turnTimeRemaining }
            assertEquals("the timer counts down from 15, then rolls for the idle human", (15 downTo 0).toList(), ticks.distinct())
            assertEquals("quick chat comes from the human", listOf(GameEvent.QuickChatMessage(first.players[0].name, PlayerColor.RED, "GG")),
                rec.events.filterIsInstance<GameEvent.QuickChatMessage>())
            val last = rec.states.last()
            assertTrue("$mode bots=$bots ends", last.isMatchFinished)
            assertEquals(TurnPhase.GAME_OVER, last.phase)
            val winner = last.winner!!
            assertTrue(winner.isWinner)
            assertEquals(target(mode), winner.home())
            assertTrue("nobody else reached the target", last.players.none { it.id != winner.id && it.home() >= target(mode) })
            val won = rec.events.filterIsInstance<GameEvent.GameWon>().single()
            assertEquals(winner, won.winner)
            assertEquals("GameWon carries the match's first prize", prize, won.prize, 0.0)
        }
    }

    @Test
    fun movesCapturesSixesAndBonusRollsFollowTheRules() {
        val seen = Seen()
        // Keeps playing until there have been at least 6 matches and every counted rule has been
        // seen, stopping at 40 matches; the assertion below fails if 40 are not enough.
        while (seen.matches < 40 && (seen.matches < 6 || seen.captures < 3 || seen.plainCaptures < 1 || seen.homes < 6 || seen.threeSixes < 2 || seen.safeShares < 1)) {
            val n = seen.matches
            // Modes cycle with n % 3, and every fourth match has no bots; Random(n) sets only the
            // human's pauses and picks.
            play(GameMode.entries[n % 3], bots = n % 4 != 3, human = Random(n), seen = seen)
        }
        println("engine rules seen: matches=${seen.matches} exits=${seen.exits} captures=${seen.captures} plain=${seen.plainCaptures} homes=${seen.homes} threeSixes=${seen.threeSixes} safeShares=${seen.safeShares}")
        assertTrue("every rule was exercised", seen.captures >= 3 && seen.plainCaptures >= 1 && seen.homes >= 6 && seen.threeSixes >= 2 && seen.safeShares >= 1)
    }

    @Test
    fun aRepeatedRollOrTokenTapActsOnce_aTapBeforeTheRollMovesNothing() = runTest {
        val engine = LudoGameEngine(backgroundScope)
        val events = mutableListOf<GameEvent>()
        backgroundScope.launch(UnconfinedTestDispatcher(testScheduler)) { engine.gameEvents.collect { events += it } }
        engine.initializeMatch(TournamentMatch("m", GameMode.TWO_PLAYER, 10.0, prize, 5.0, "T", "t"), "Me", false, 45)
        fun s() = engine.gameState.value!!
        fun mine(e: GameEvent) = e is GameEvent.TokenMoved && e.color == PlayerColor.RED
        // A tap before any roll must change nothing, so RED is still on turn and waiting for a
        // roll.
        engine.moveToken(0)
        advanceTimeBy(1_000)
        assertEquals(listOf(0, TurnPhase.WAITING_FOR_ROLL), listOf(s().currentTurnIndex, s().phase))
        var rolls = 0
        while (s().currentTurnIndex != 0 || s().phase != TurnPhase.WAITING_FOR_TOKEN_SELECTION) {
            // Calls rollDice twice whenever RED waits for a roll, and the DiceRolled count below
            // shows the second call was ignored; turns with no movable token pass on, so the loop
            // runs until RED has a token to pick.
            if (s().currentTurnIndex == 0 && s().phase == TurnPhase.WAITING_FOR_ROLL) { engine.rollDice(); engine.rollDice(); rolls++ }
            advanceTimeBy(100)
        }
        assertEquals(rolls, events.count { it is GameEvent.DiceRolled && it.player == PlayerColor.RED })
        val id = s().validTokenIdsToMove.first()
        // Two taps on the same token must produce exactly one RED TokenMoved event.
        engine.moveToken(id); engine.moveToken(id)
        advanceTimeBy(1_000)
        assertEquals(1, events.count(::mine))
        assertEquals(0, s().currentTurnIndex) // a 6 brought it out: RED rolls again
    }
}
