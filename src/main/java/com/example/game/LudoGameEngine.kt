/*
 * Runs one Ludo match as a state machine: initializeMatch builds the players and publishes a
 * snapshot in gameState, and every later step replaces that snapshot with a modified copy. A turn
 * goes through rollDice, then either an automatic or a chosen moveToken, then a bonus turn or
 * passTurnToNextPlayer, and both of those loop back into startTurnTimer. startTurnTimer also
 * schedules the bot's roll when the player to move is a bot. Sounds, animations and chat are
 * reported separately as one-off values on gameEvents. The phase field and the list of valid token
 * ids act as guards that stop a second roll or move from starting while one is in progress.
 */
package com.example.game

import com.example.data.model.GameMode
import com.example.data.model.PlayerColor
import com.example.data.model.PlayerState
import com.example.data.model.TokenPositionType
import com.example.data.model.TokenState
import com.example.data.model.TournamentMatch
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The launched coroutines read and write the state flow without locks, so with the default
 * main-thread scope their steps run one at a time. The scope's own Job becomes the parent of each
 * match job.
 */
class LudoGameEngine(private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)) {
    /**
     * Null until initializeMatch runs; rollDice, moveToken and sendQuickChat return early while it
     * is null.
     */
    private val _gameState = MutableStateFlow<ActiveGameUiState?>(null)
    val gameState: StateFlow<ActiveGameUiState?> = _gameState.asStateFlow()

    /**
     * Up to 10 events wait here for slow collectors, beyond which emit suspends the emitting
     * coroutine; with no collector attached, events are dropped rather than stored.
     */
    private val _gameEvents = MutableSharedFlow<GameEvent>(extraBufferCapacity = 10)
    val gameEvents: SharedFlow<GameEvent> = _gameEvents.asSharedFlow()

    /**
     * Only one countdown and one pending bot roll exist at a time, because starting a new one
     * cancels the previous job held here.
     */
    private var timerJob: Job? = null
    private var botJob: Job? = null
    // Every coroutine of the current match runs under this job, so cleanUp() stops them all
    private var matchJob = SupervisorJob(scope.coroutineContext[Job])

    /**
     * Must be called before any other action. Calling it again discards the running match and
     * starts a fresh one, with the human always at index 0 and moving first. botWinRatePercent is
     * read only when a bot rolls.
     */
    fun initializeMatch(
        match: TournamentMatch,
        humanPlayerName: String = "Player One",
        isBotEnabled: Boolean = true,
        botWinRatePercent: Int = 45
    ) {
        // Cancelling first stops the previous match's timer, bot delay and move coroutines, so
        // none of them writes into the new state.
        cleanUp()
        // A cancelled job cannot take new children, so a fresh one is needed after cleanUp()
        // before anything is launched.
        matchJob = SupervisorJob(scope.coroutineContext[Job])

        // The human is always RED in seat 0. With bots disabled, the other seats act only through
        // calls to rollDice and moveToken or through the timer.
        val playersList = when (match.mode) {
            GameMode.TWO_PLAYER -> listOf(
                PlayerState("HUMAN_1", "$humanPlayerName (আপনি)", PlayerColor.RED, false, 1),
                PlayerState("PLAYER_2", "তানভীর_প্রো", PlayerColor.YELLOW, isBotEnabled, 2)
            )
            GameMode.THREE_PLAYER -> listOf(
                PlayerState("HUMAN_1", "$humanPlayerName (আপনি)", PlayerColor.RED, false, 1),
                PlayerState("PLAYER_2", "রাকিব_কিং", PlayerColor.GREEN, isBotEnabled, 3),
                PlayerState("PLAYER_3", "মিজানুর_০৭", PlayerColor.YELLOW, isBotEnabled, 4)
            )
            GameMode.FOUR_PLAYER -> listOf(
                PlayerState("HUMAN_1", "$humanPlayerName (আপনি)", PlayerColor.RED, false, 1),
                PlayerState("PLAYER_2", "সাকিব_৭৫", PlayerColor.GREEN, isBotEnabled, 2),
                PlayerState("PLAYER_3", "সুমাইয়া_কুইন", PlayerColor.YELLOW, isBotEnabled, 5),
                PlayerState("PLAYER_4", "ফরহাদ_লুডো_বস", PlayerColor.BLUE, isBotEnabled, 6)
            )
        }

        // Every field is set explicitly, so nothing carries over from an earlier match;
        // turnTimeRemaining starts at the same 15 the timer counts down from.
        _gameState.value = ActiveGameUiState(
            match = match,
            players = playersList,
            currentTurnIndex = 0,
            diceValue = 0,
            isRolling = false,
            phase = TurnPhase.WAITING_FOR_ROLL,
            turnTimeRemaining = 15,
            validTokenIdsToMove = emptyList(),
            winner = null,
            isMatchFinished = false,
            isBotEnabled = isBotEnabled,
            botWinRatePercent = botWinRatePercent,
            consecutiveSixes = 0,
            recentGameLog = "ম্যাচ শুরু হয়েছে! ${playersList[0].name} এর চাল।"
        )

        startTurnTimer()
    }

    private fun startTurnTimer() {
        timerJob?.cancel()
        val currentState = _gameState.value ?: return
        if (currentState.isMatchFinished) return

        // Read before launching, so the bot check below refers to the player whose turn this timer
        // covers.
        val currentPlayer = currentState.players[currentState.currentTurnIndex]

        // Counts 15, 14, down to 0, publishing each value and then waiting a second, so the
        // timeout fires after about 16 seconds. Each tick copies the latest state rather than
        // currentState, so moves made meanwhile are kept.
        timerJob = scope.launch(matchJob) {
            var timeLeft = 15
            while (timeLeft >= 0) {
                _gameState.value = _gameState.value?.copy(turnTimeRemaining = timeLeft)
                delay(1000L)
                timeLeft--
            }

            // Timeout reached
            val finalState = _gameState.value ?: return@launch
            // Only the two waiting phases act on timeout. In ANIMATING or GAME_OVER the timer just
            // ends, and the running roll or move restarts it.
            if (finalState.phase == TurnPhase.WAITING_FOR_ROLL) {
                // Auto roll
                rollDice()
            } else if (finalState.phase == TurnPhase.WAITING_FOR_TOKEN_SELECTION) {
                // The first valid id follows the order of the player's token list, since
                // getMovableTokenIds keeps that order.
                val tokenToMove = finalState.validTokenIdsToMove.firstOrNull()
                if (tokenToMove != null) {
                    moveToken(tokenToMove)
                } else {
                    passTurnToNextPlayer(false)
                }
            }
        }

        // Trigger Bot Play if current player is bot
        if (currentPlayer.isBot && !currentState.isMatchFinished) {
            // Runs beside the countdown: the bot's roll comes after less than 1.4 seconds, so the
            // timeout path is only a fallback for bots.
            triggerBotAction(currentPlayer)
        }
    }

    /**
     * Called by the UI, by the timer on timeout and by the bot job. Only the first call made in
     * WAITING_FOR_ROLL proceeds.
     */
    fun rollDice() {
        val state = _gameState.value ?: return
        if (state.phase != TurnPhase.WAITING_FOR_ROLL || state.isRolling || state.isMatchFinished) return
        // Start rolling animation state before the coroutine runs, so a second call fails the guard
        _gameState.value = state.copy(isRolling = true, phase = TurnPhase.ANIMATING)

        scope.launch(matchJob) {
            delay(550L) // Animation duration

            // Uses the snapshot taken before the delay, so the roll belongs to the player whose
            // turn it was when rolling began.
            val currentPlayer = state.players[state.currentTurnIndex]
            
            // Generate value based on Bot Win Rate config if applicable
            val rolledValue = calculateDiceRoll(currentPlayer, state)

            _gameEvents.emit(GameEvent.DiceRolled(currentPlayer.color, rolledValue))

            // Counts sixes across bonus turns, because moveToken keeps the value; it is reset here
            // on a non-six and in passTurnToNextPlayer. Example: a stored count of 2 plus another
            // 6 gives 3, which voids the roll.
            val currentConsecutives = if (rolledValue == 6) state.consecutiveSixes + 1 else 0
            
            // Check for 3 consecutive 6s
            if (currentConsecutives >= 3) {
                // Phase stays ANIMATING during the pause, so rollDice rejects a tap and the timer
                // takes no action before the turn passes.
                _gameState.value = _gameState.value?.copy(
                    diceValue = rolledValue,
                    isRolling = false,
                    consecutiveSixes = 0,
                    recentGameLog = "${currentPlayer.name} টানা ৩ বার ৬ পাওয়ায় চাল বাতিল!"
                )
                delay(800L)
                passTurnToNextPlayer(false)
                return@launch
            }

            // Find valid movable tokens
            val movableTokens = getMovableTokenIds(currentPlayer, rolledValue)

            _gameState.value = _gameState.value?.copy(
                isRolling = false,
                diceValue = rolledValue,
                consecutiveSixes = currentConsecutives,
                validTokenIdsToMove = movableTokens,
                recentGameLog = "${currentPlayer.name} $rolledValue পেয়েছেন।"
            )

            // With no legal move, for example a roll below 6 while every token sits in the yard,
            // the turn passes without any bonus.
            if (movableTokens.isEmpty()) {
                // No moves available
                delay(700L)
                passTurnToNextPlayer(false)
                return@launch
            }

            // isAutoMovePreferred always returns false, so only bots take the automatic
            // single-token path; a human with one legal token still has to select it.
            if (movableTokens.size == 1 && (currentPlayer.isBot || isAutoMovePreferred(currentPlayer, movableTokens[0], rolledValue))) {
                // Auto move the only valid token
                delay(400L)
                moveToken(movableTokens[0])
            } else {
                // Wait for the player to pick a token, or let the bot pick one
                _gameState.value = _gameState.value?.copy(phase = TurnPhase.WAITING_FOR_TOKEN_SELECTION)
                if (currentPlayer.isBot) {
                    delay(500L)
                    // This bot move and the timer's fallback both go through moveToken's guard,
                    // which clears the valid ids, so whichever runs second is rejected.
                    val bestToken = selectBestBotToken(currentPlayer, movableTokens, rolledValue)
                    moveToken(bestToken)
                } else if (timerJob?.isActive != true) {
                    // The turn timer ran out during the roll: count again, then auto-move on timeout
                    startTurnTimer()
                }
            }
        }
    }

    /**
     * Consulted only for human players with exactly one legal token; returning true would move
     * that token after the same 400 ms delay bots get.
     */
    private fun isAutoMovePreferred(player: PlayerState, tokenId: Int, roll: Int): Boolean {
        // Human players always pick their token themselves
        return false
    }

    /**
     * Non-bot players, including other seats when bots are disabled, get a uniform roll from 1 to
     * 6. Bots get one of the biased choices below or a uniform roll.
     */
    private fun calculateDiceRoll(player: PlayerState, state: ActiveGameUiState): Int {
        if (!player.isBot) {
            return Random.nextInt(1, 7) // Pure randomness for player
        }

        // Bot calculation logic
        val targetWinRate = state.botWinRatePercent // Chance (0 to 100) of a favorable roll for the bot
        // With the default of 45, about 45 of every 100 bot rolls go through the favourable
        // branch. A value of 0 turns it off and 100 applies it to every roll.
        val shouldGiveBotAdvantage = Random.nextInt(100) < targetWinRate

        // Counts only the bot's own tokens. tokensOnBoard covers the shared ring and the bot's own
        // lane, leaving out yard and finished tokens.
        val yardTokensCount = player.tokens.count { it.type == TokenPositionType.YARD }
        val tokensOnBoard = player.tokens.filter { it.type == TokenPositionType.TRACK || it.type == TokenPositionType.HOME_PATH }

        if (shouldGiveBotAdvantage) {
            // Find smart favorable value to edge the bot towards winning
            // 1. If all 4 tokens in yard, Bot wants a 6 so it can break out.
            if (yardTokensCount == 4 && Random.nextInt(100) < 65) {
                return 6
            }

            // 2. Prefer rolling values that kill enemy tokens
            val human = state.players.firstOrNull { !it.isBot }
            if (human != null) {
                // Tries rolls in ascending order, so the smallest roll that lands any bot ring
                // token on a ring token of the first non-bot player is returned. Other bots'
                // tokens are not targeted here.
                for (candidateRoll in 1..6) {
                    for (botToken in tokensOnBoard) {
                        if (canCaptureEnemy(player, botToken, candidateRoll, human)) {
                            return candidateRoll // Roll to capture enemy!
                        }
                    }
                }
            }

            // 3. Roll exact numbers to finish from the home path
            for (botToken in tokensOnBoard) {
                if (botToken.type == TokenPositionType.HOME_PATH) {
                    // homeStep runs 0 to 4 in the lane and 5 means finished, so a token at step 2
                    // needs exactly 3. Each lane token separately gets a 60 percent chance to
                    // force its exact roll.
                    val remaining = 5 - botToken.homeStep
                    if (remaining in 1..6 && Random.nextInt(100) < 60) {
                        return remaining // Roll exact match to complete!
                    }
                }
            }

            // 4. Generic high value roll for progression
            val favorableRolls = listOf(4, 5, 6, 6, 5, 3, 2)
            // Out of 7 equally likely entries, 6 and 5 each come up 2 times in 7, and 4, 3 and 2
            // once each; this path never returns 1.
            return favorableRolls.random()
        }

        // No advantage: plain random roll
        return Random.nextInt(1, 7)
    }

    /**
     * Looks only at the landing cell on the 52-cell ring, and a safe cell blocks capture, matching
     * the capture rule in moveToken.
     */
    private fun canCaptureEnemy(bot: PlayerState, token: TokenState, roll: Int, enemy: PlayerState): Boolean {
        if (token.type != TokenPositionType.TRACK) return false
        // Example: a token at step 50 with a roll of 4 wraps to (50 + 4) % 52 = 2.
        val nextStep = (token.trackStep + roll) % 52
        if (LudoBoardConstants.SAFE_CELLS.contains(nextStep)) return false
        return enemy.tokens.any { it.type == TokenPositionType.TRACK && it.trackStep == nextStep }
    }

    /**
     * Entry point for a token tap, the timer fallback and bot play. It accepts only ids published
     * in validTokenIdsToMove, which exist only after a roll this turn.
     */
    fun moveToken(tokenId: Int) {
        val state = _gameState.value ?: return
        if (state.isMatchFinished || tokenId !in state.validTokenIdsToMove) return

        val currentPlayer = state.players[state.currentTurnIndex]
        val token = currentPlayer.tokens.firstOrNull { it.id == tokenId } ?: return
        val roll = state.diceValue
        // Phase switch before the coroutine runs, so a second tap finds no valid token
        _gameState.value = state.copy(phase = TurnPhase.ANIMATING, validTokenIdsToMove = emptyList())

        scope.launch(matchJob) {
            var isCapture = false
            var reachedHome = false
            
            // Calculate the new position
            val updatedTokens = currentPlayer.tokens.map { t ->
                if (t.id != tokenId) t else {
                    // Only the selected token is recomputed, from the diceValue read at entry; the
                    // player's other tokens keep their positions.
                    when (t.type) {
                        TokenPositionType.YARD -> {
                            if (roll == 6) {
                                // Move out of yard to start
                                val startIndex = LudoBoardConstants.START_TRACK_INDEX[currentPlayer.color] ?: 1
                                t.copy(type = TokenPositionType.TRACK, trackStep = startIndex)
                            } else t
                        }
                        TokenPositionType.TRACK -> {
                            val startIndex = LudoBoardConstants.START_TRACK_INDEX[currentPlayer.color] ?: 1
                            val homeEntry = LudoBoardConstants.HOME_ENTRY_TRACK_INDEX[currentPlayer.color] ?: 51
                            
                            // Relative step (0-51) from own start
                            val currentRelative = (t.trackStep - startIndex + 52) % 52
                            // Progress is measured from the player's own start, so the turn into
                            // the lane works the same for every colour wherever its start sits on
                            // the ring.
                            val targetRelative = currentRelative + roll

                            // Relative cells 0 to 50 stay on the ring, and 51 and above turn into
                            // the lane. Example: relative 48 with a roll of 5 gives 53, which
                            // becomes lane step 53 - 51 = 2.
                            if (targetRelative > 50) {
                                // Enters home stretch
                                val homeStepIndex = targetRelative - 51
                                // getMovableTokenIds caps relative plus roll at 56, so this index
                                // is at most 5 and reaching it means finished, as with relative 50
                                // plus a 6.
                                if (homeStepIndex >= 5) {
                                    // Entered home center
                                    reachedHome = true
                                    t.copy(type = TokenPositionType.FINISHED, homeStep = 5)
                                } else {
                                    // Inside Home Colored Lane (indices 0-4)
                                    t.copy(type = TokenPositionType.HOME_PATH, homeStep = homeStepIndex)
                                }
                            } else {
                                // Move along the track, wrapping around the board
                                val targetPos = (t.trackStep + roll) % 52
                                t.copy(type = TokenPositionType.TRACK, trackStep = targetPos)
                            }
                        }
                        TokenPositionType.HOME_PATH -> {
                            // Only an exact landing on 5 finishes. An overshoot leaves the token
                            // where it is, though getMovableTokenIds already excludes such tokens.
                            val targetHomeStep = t.homeStep + roll
                            if (targetHomeStep == 5) {
                                reachedHome = true
                                t.copy(type = TokenPositionType.FINISHED, homeStep = 5)
                            } else if (targetHomeStep < 5) {
                                t.copy(type = TokenPositionType.HOME_PATH, homeStep = targetHomeStep)
                            } else t
                        }
                        else -> t
                    }
                }
            }

            val movedToken = updatedTokens.first { it.id == tokenId }
            val updatedPlayers = state.players.map { p ->
                // Map updated tokens to active player
                if (p.id == currentPlayer.id) p.copy(tokens = updatedTokens) else p
            }.let { remappedPlayers ->
                // Check for capture if moved on TRACK
                if (movedToken.type == TokenPositionType.TRACK && !LudoBoardConstants.SAFE_CELLS.contains(movedToken.trackStep)) {
                    // Send enemy tokens back to yard
                    var killLogged = false
                    // Every opposing token on the landing cell goes back to the yard, so a stack
                    // of two is sent back together, with one TokenKilled event per token; the
                    // mover's own tokens are skipped.
                    val playersUpdated = remappedPlayers.map { otherPlayer ->
                        if (otherPlayer.id == currentPlayer.id) otherPlayer else {
                            otherPlayer.copy(
                                tokens = otherPlayer.tokens.map { oppToken ->
                                    if (oppToken.type == TokenPositionType.TRACK && oppToken.trackStep == movedToken.trackStep) {
                                        killLogged = true
                                        _gameEvents.emit(GameEvent.TokenKilled(currentPlayer.color, otherPlayer.color))
                                        // -1 in both step fields marks a token that is neither on
                                        // the ring nor in the lane.
                                        oppToken.copy(type = TokenPositionType.YARD, trackStep = -1, homeStep = -1)
                                    } else oppToken
                                }
                            )
                        }
                    }
                    // Sending back one or more tokens counts as a single capture for the bonus
                    // turn below.
                    isCapture = killLogged
                    playersUpdated
                } else remappedPlayers
            }

            if (reachedHome) {
                _gameEvents.emit(GameEvent.TokenReachedHome(currentPlayer.color))
            }

            // Notify the move
            _gameEvents.emit(GameEvent.TokenMoved(currentPlayer.color, tokenId))

            // Check win condition
            val updatedCurrentPlayer = updatedPlayers.first { it.id == currentPlayer.id }
            val finishedTokensCount = updatedCurrentPlayer.tokens.count { it.type == TokenPositionType.FINISHED }

            // The number of finished tokens needed comes from the state rather than a fixed count.
            // Only the mover is checked, since only the mover can finish a token here.
            if (finishedTokensCount >= state.winningTarget) {
                // Determine winner & ranks
                val winner = updatedCurrentPlayer.copy(isWinner = true, rank = 1)
                // Only the winner gets a rank; the other players keep whatever rank and isWinner
                // values they already had.
                val completedPlayers = updatedPlayers.map { if (it.id == winner.id) winner else it }
                
                _gameState.value = state.copy(
                    players = completedPlayers,
                    phase = TurnPhase.GAME_OVER,
                    winner = winner,
                    isMatchFinished = true,
                    recentGameLog = "🏆 ${winner.name} ম্যাচ জয়ী হয়েছেন! পুরস্কার ৳${state.match.prizeFirst}"
                )
                _gameEvents.emit(GameEvent.GameWon(winner, state.match.prizeFirst))
                timerJob?.cancel()
                return@launch
            }

            // Rolling a 6, capturing an enemy or reaching home gives an extra turn
            val hasBonusTurn = roll == 6 || isCapture || reachedHome
            val statusMsg = if (hasBonusTurn) "${currentPlayer.name} বোনাস চাল পেয়েছেন!" else "${currentPlayer.name} চাল সম্পন্ন করেছেন।"

            // Copies the snapshot read at entry, so the consecutiveSixes set by rollDice stays. On
            // a bonus, rolling reopens at once; otherwise ANIMATING keeps rollDice closed until
            // the turn passes.
            _gameState.value = state.copy(
                players = updatedPlayers,
                phase = if (hasBonusTurn) TurnPhase.WAITING_FOR_ROLL else TurnPhase.ANIMATING,
                validTokenIdsToMove = emptyList(),
                recentGameLog = statusMsg
            )

            delay(400L)
            if (hasBonusTurn) {
                // Player gets another roll
                startTurnTimer()
            } else {
                // Pass turn
                passTurnToNextPlayer(false)
            }
        }
    }

    /**
     * Ends the current turn without a bonus and hands play to the next seat, whether the turn
     * ended on a timeout, a voided triple six or no legal move.
     */
    private fun passTurnToNextPlayer(wasTimeout: Boolean) {
        val state = _gameState.value ?: return
        if (state.isMatchFinished) return

        // Wraps around the seat list: with four players, index 3 goes back to 0.
        val nextIndex = (state.currentTurnIndex + 1) % state.players.size
        val nextPlayer = state.players[nextIndex]

        _gameState.value = state.copy(
            currentTurnIndex = nextIndex,
            diceValue = 0,
            phase = TurnPhase.WAITING_FOR_ROLL,
            consecutiveSixes = 0,
            validTokenIdsToMove = emptyList(),
            recentGameLog = "${nextPlayer.name} এর চাল।"
        )

        startTurnTimer()
    }

    /**
     * Cancelling any pending bot job first keeps one scheduled roll per bot turn, even when
     * startTurnTimer runs again for a bonus turn.
     */
    private fun triggerBotAction(botPlayer: PlayerState) {
        botJob?.cancel()
        botJob = scope.launch(matchJob) {
            // Random thinking time before the bot rolls
            val thinkTime = Random.nextLong(900L, 1400L)
            delay(thinkTime)
            rollDice()
        }
    }

    /**
     * rollDice calls this only with a non-empty list. It applies four rules in order and returns
     * at the first one that matches.
     */
    private fun selectBestBotToken(bot: PlayerState, validTokens: List<Int>, roll: Int): Int {
        if (validTokens.size == 1) return validTokens[0]

        // 1. Capture enemy if possible
        for (id in validTokens) {
            val token = bot.tokens.first { it.id == id }
            if (token.type == TokenPositionType.TRACK) {
                // Unlike calculateDiceRoll, this check covers every other player, bots included,
                // and reads their tokens from the latest state.
                val nextPos = (token.trackStep + roll) % 52
                if (!LudoBoardConstants.SAFE_CELLS.contains(nextPos)) {
                    // Check enemies
                    val capturePossible = _gameState.value?.players?.any { enemy ->
                        enemy.id != bot.id && enemy.tokens.any { it.type == TokenPositionType.TRACK && it.trackStep == nextPos }
                    } == true
                    if (capturePossible) return id
                }
            }
        }

        // 2. Finish from the home path if exact
        for (id in validTokens) {
            val token = bot.tokens.first { it.id == id }
            // Same exact-finish rule as moveToken's lane branch: homeStep plus roll must be
            // exactly 5.
            if (token.type == TokenPositionType.HOME_PATH && (token.homeStep + roll) == 5) {
                return id
            }
        }

        // 3. Roll a 6 and move out of yard if available
        if (roll == 6) {
            val fromYard = validTokens.find { bot.tokens.first { t -> t.id == it }.type == TokenPositionType.YARD }
            // Leaves the yard on a 6 only while fewer than two of the bot's tokens are on the
            // ring; otherwise it falls through to advancing the leading token.
            if (fromYard != null && bot.tokens.count { it.type == TokenPositionType.TRACK } < 2) {
                return fromYard
            }
        }

        // 4. Move the token furthest in progress to finish it
        return validTokens.maxByOrNull { id ->
            val t = bot.tokens.first { it.id == id }
            // Lane tokens score 100 or more, so they always outrank ring tokens, which score 0 to
            // 51 from their own start. Yard scores 0 and finished -1, and on equal scores the
            // first id in validTokens wins.
            when (t.type) {
                TokenPositionType.HOME_PATH -> 100 + t.homeStep
                TokenPositionType.TRACK -> {
                    val startIndex = LudoBoardConstants.START_TRACK_INDEX[bot.color] ?: 1
                    (t.trackStep - startIndex + 52) % 52
                }
                TokenPositionType.YARD -> 0
                TokenPositionType.FINISHED -> -1
            }
        } ?: validTokens[0]
    }

    /**
     * A ring token may move if it does not pass relative 56, a lane token if it does not pass step
     * 5, and a yard token only on a 6. Finished tokens never move. Example: relative 51 with a 5
     * gives 56 and is allowed, but with a 6 gives 57 and is excluded.
     */
    private fun getMovableTokenIds(player: PlayerState, roll: Int): List<Int> {
        val movableList = mutableListOf<Int>()
        for (token in player.tokens) {
            when (token.type) {
                TokenPositionType.HOME_PATH -> {
                    if (token.homeStep + roll <= 5) {
                        movableList.add(token.id)
                    }
                }
                TokenPositionType.TRACK -> {
                    val startIndex = LudoBoardConstants.START_TRACK_INDEX[player.color] ?: 1
                    val relative = (token.trackStep - startIndex + 52) % 52
                    if (relative + roll <= 56) { // Max possible steps to my finish is 56
                        movableList.add(token.id)
                    }
                }
                TokenPositionType.YARD -> {
                    if (roll == 6) {
                        movableList.add(token.id)
                    }
                }
                else -> {}
            }
        }
        return movableList
    }

    fun sendQuickChat(message: String) {
        val state = _gameState.value ?: return
        // Chat always comes from the first non-bot seat, falling back to seat 0 when every seat is
        // a bot.
        val sender = state.players.firstOrNull { !it.isBot } ?: state.players[0]
        // Launched in the outer scope rather than matchJob, so cleanUp() does not cancel a message
        // being sent.
        scope.launch {
            _gameEvents.emit(GameEvent.QuickChatMessage(sender.name, sender.color, message))
        }
    }

    /**
     * Leaves gameState as it is, so observers keep seeing the last snapshot. Coroutines launched
     * under the cancelled match job never run, so initializeMatch is needed before play resumes.
     */
    fun cleanUp() {
        timerJob?.cancel()
        botJob?.cancel()
        matchJob.cancel()
    }
}
