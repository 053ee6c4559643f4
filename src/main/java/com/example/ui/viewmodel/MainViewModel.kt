/*
 * Holds the screen, session, matchmaking, wallet and admin state of a Ludo tournament app as
 * flows, and turns UI calls into repository writes, game-engine calls and toast messages. Most
 * actions launch a coroutine in viewModelScope, call LudoRepository, then emit a toast string on a
 * shared flow. Login stores the session token and user, then starts one observer on that user's
 * stream. Joining a match checks the cached user, deducts the fee, runs a timed matchmaking
 * coroutine and finally starts the engine and moves to the gameplay screen. Admin settings read
 * the cached adminConfig value and write back an updated copy through the repository.
 */
package com.example.ui.viewmodel

import android.app.Application
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.local.AppDatabase
import com.example.data.local.passwordMatches
import com.example.data.model.AdminConfig
import com.example.data.model.GameMode
import com.example.data.model.LeaderboardPlayer
import com.example.data.model.TournamentMatch
import com.example.data.model.TransactionRecord
import com.example.data.model.UserAccount
import com.example.data.repository.LudoRepository
import com.example.game.ActiveGameUiState
import com.example.game.GameEvent
import com.example.game.LudoGameEngine
import com.example.ui.viewmodel.changeUserPassword as changeUserPasswordChecked
import com.example.ui.viewmodel.registerWithPhone as registerWithPhoneChecked
import kotlin.random.Random
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Every coroutine launched here runs in viewModelScope, so it ends when the ViewModel is cleared.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {

    // Data Layer
    private val database = AppDatabase.getDatabase(application)
    /**
     * One repository built over the four DAOs of a single database instance; every write made
     * directly in this class goes through it.
     */
    val repository = LudoRepository(
        userDao = database.userDao(),
        walletDao = database.walletDao(),
        transactionDao = database.transactionDao(),
        adminDao = database.adminDao()
    )

    // Game Engine Connections
    val gameEngine = LudoGameEngine(viewModelScope)

    // User Session & Security States
    val _currentUser = MutableStateFlow<UserAccount?>(null)
    /**
     * Null means logged out; the login methods set it and logout clears it.
     */
    val currentUser: StateFlow<UserAccount?> = _currentUser.asStateFlow()

    // Local device ID derived from the device model
    val currentDeviceId: String = "Device_" + Build.MODEL.replace(" ", "_")

    val _currentScreen = MutableStateFlow<NavigationDestination>(NavigationDestination.Home)
    /**
     * Starts on Home; only navigateTo applies the maintenance redirect, and the other methods here
     * write the screen directly.
     */
    val currentScreen: StateFlow<NavigationDestination> = _currentScreen.asStateFlow()

    private val _selectedMode = MutableStateFlow(GameMode.TWO_PLAYER)
    val selectedMode: StateFlow<GameMode> = _selectedMode.asStateFlow()

    // Matchmaking Data
    private val _tournamentMatches = MutableStateFlow(repository.getTournamentMatches(GameMode.TWO_PLAYER))
    /**
     * Seeded for TWO_PLAYER to match the default selected mode; selectGameMode replaces the mode
     * and this list together.
     */
    val tournamentMatches: StateFlow<List<TournamentMatch>> = _tournamentMatches.asStateFlow()

    private val _matchmakingState = MutableStateFlow<MatchmakingState?>(null)
    /**
     * Non-null only while a matchmaking screen is shown; startMatchmaking sets it and
     * cancelMatchmaking clears it.
     */
    val matchmakingState: StateFlow<MatchmakingState?> = _matchmakingState.asStateFlow()

    // Game Playing Data (Active Engine Syncing)
    val activeGameState: StateFlow<ActiveGameUiState?> = gameEngine.gameState
    /**
     * Both are the engine's own flows passed through unchanged; the init block also collects
     * gameEvents itself.
     */
    val gameEvents: SharedFlow<GameEvent> = gameEngine.gameEvents

    // Local toast events
    val _uiToastMessage = MutableSharedFlow<String>(extraBufferCapacity = 5)
    /**
     * Up to five toasts can wait in the buffer for a slow collector before emit suspends; with no
     * collector at all, emitted messages are dropped.
     */
    val uiToastMessage: SharedFlow<String> = _uiToastMessage.asSharedFlow()

    // Admin Authentication States
    private val _isAdminAuthenticated = MutableStateFlow(false)
    /**
     * Set true only by checkAdminPassword and reset by exitAdminPanel.
     */
    val isAdminAuthenticated: StateFlow<Boolean> = _isAdminAuthenticated.asStateFlow()

    // Real-time Search Filter for User Management
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    // Database reactive flows converted to StateFlow
    val allTransactions: StateFlow<List<TransactionRecord>> = repository.allTransactions
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * WhileSubscribed(5000) keeps the upstream database query running for five seconds after the
     * last collector leaves, so a quick screen change does not restart it; until the first
     * emission the value is the given default.
     */
    val pendingTransactions: StateFlow<List<TransactionRecord>> = repository.pendingTransactions
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Stays null until the first config loads; navigateTo, checkAdminPassword, startLudoGame and
     * the settings updates each handle that null case in their own way.
     */
    val adminConfig: StateFlow<AdminConfig?> = repository.adminConfig
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    val allUsers: StateFlow<List<UserAccount>> = repository.allUsers
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Both already arrive as StateFlows from the repository, so they are exposed without stateIn.
     */
    val leaderboard: StateFlow<List<LeaderboardPlayer>> = repository.leaderboardState

    val liveWinningTicker: StateFlow<String> = repository.liveWinningTicker

    // Internal Job Trackers
    private var matchmakingJob: Job? = null
    /**
     * Holds at most one user-stream observer; startUserSessionObserver and logout cancel it.
     */
    private var userSessionJob: Job? = null
    /**
     * Token returned by the last successful login; logout resets it to an empty string.
     */
    var localSessionToken: String = ""

    init {
        // Setup Engine Observers
        viewModelScope.launch {
            // Collects engine events for the whole ViewModel lifetime, handing each to
            // GameEventCollector together with this ViewModel.
            gameEvents.collect(GameEventCollector(this@MainViewModel))
        }

        // Rotating promotional ticker, one message every 60 seconds on Home and Wallet
        viewModelScope.launch {
            val messages = listOf(
                "🔥 এখন ২-প্লেয়ার ও ৪-প্লেয়ার ম্যাচ চলতেছে! সবাই দ্রুত ম্যাচে জয়েন করুন!",
                "🎁 মেগা অফার: ১০০৳ ডিপোজিট করলেই পাচ্ছেন ৫০% প্রথম ডিপোজিট ক্যাশ বোনাস!",
                "🏆 রাকিব ভাই মাত্র ১৩০৳ জিতেছেন! পরবর্তী ৩০৳ ও ৫০৳ ম্যাচে জয়েন করুন!",
                "⚡ লুডু টুর্নামেন্ট লাইভ! কম খরচে ম্যাচ খেলে নগদ টাকা জিতুন!",
                "📢 যেকোনো সমস্যা বা ডিপোজিটের সহায়তায় সরাসরি টেলিগ্রাম সাপোর্টে মেসেজ দিন।"
            )
            // The index advances on every tick and wraps by modulo, so with five messages the
            // sixth tick shows the first message again.
            var idx = 0
            while (isActive) {
                // The delay comes first, so no message appears until a full minute after start.
                delay(60000L) // 1 minute broadcast
                val announcement = messages[idx % messages.size]
                idx++
                if (_currentScreen.value == NavigationDestination.Home || _currentScreen.value == NavigationDestination.Wallet) {
                    // On any other screen the tick is skipped but the index still moves on, so
                    // that message is missed for the current cycle.
                    _uiToastMessage.emit(announcement)
                }
            }
        }
    }

    // --- Realtime Session Observer & Forced Logout Protection ---
    fun startUserSessionObserver(userId: String) {
        // The old observer is cancelled first, so a second login never leaves two collectors on
        // different user streams.
        userSessionJob?.cancel()
        userSessionJob = viewModelScope.launch {
            repository.getUserStream(userId).collect(UserSessionCollector(this@MainViewModel))
        }
    }

    // --- Security Auth Actions ---
    fun loginWithGoogle(email: String, displayName: String) {
        viewModelScope.launch {
            // The repository login runs before the ban check, so a banned user is told so but no
            // token, user or observer is stored.
            val (user, token) = repository.loginWithGoogle(email, displayName, currentDeviceId)
            if (user.isBanned) {
                _uiToastMessage.emit("❌ আপনার একাউন্টটি ব্যান করা হয়েছে!")
                return@launch
            }
            // Token and user are set before the observer starts, so the collector sees the new
            // session from its first emission.
            localSessionToken = token
            _currentUser.value = user
            startUserSessionObserver(user.userId) // Activates Realtime session monitoring
            _uiToastMessage.emit("✅ গুগল লগইন সফল হয়েছে! স্বাগতম ${user.userName}")
            _currentScreen.value = NavigationDestination.Home
        }
    }

    fun loginWithPhone(phone: String, pass: String) {
        viewModelScope.launch {
            // A failed Result shows the exception message as a toast and leaves the session
            // unchanged.
            val result = repository.loginWithPhone(phone, pass, currentDeviceId)
            result.onSuccess { (user, token) ->
                localSessionToken = token
                _currentUser.value = user
                startUserSessionObserver(user.userId)
                _uiToastMessage.emit("✅ লগইন সফল হয়েছে! স্বাগতম ${user.userName}")
                _currentScreen.value = NavigationDestination.Home
            }.onFailure { ex ->
                _uiToastMessage.emit("❌ ${ex.message}")
            }
        }
    }

    fun registerWithPhone(name: String, phone: String, pass: String) {
        // The import alias calls the package-level extension; a plain registerWithPhone call here
        // would resolve to this member function and recurse.
        viewModelScope.launch { registerWithPhoneChecked(name, phone, pass) }
    }

    // Simulates a second phone logging in and taking over the session
    fun simulateLoginFromSecondDevice() {
        // Does nothing when no one is logged in.
        val user = _currentUser.value ?: return
        viewModelScope.launch {
            _uiToastMessage.emit("📱 ২য় ডিভাইসে লগইন অনুকরণ করা হচ্ছে...")
            // Reports a login for a fixed device id that differs from currentDeviceId unless the
            // local model string happens to be the same.
            repository.simulateSecondDeviceLogin(user.userId, "Device_Phone_2_Samsung")
        }
    }

    fun changeUserPassword(oldPass: String, newPass: String) {
        viewModelScope.launch { changeUserPasswordChecked(oldPass, newPass) }
    }

    fun logout(showEvictionAlert: Boolean = false) {
        // The observer is cancelled before the user is cleared, so later stream emissions cannot
        // reach the collector after logout.
        userSessionJob?.cancel()
        _currentUser.value = null
        localSessionToken = ""
        _currentScreen.value = NavigationDestination.Login
        // Passing true suppresses the logout toast, leaving any message to the caller.
        if (!showEvictionAlert) {
            viewModelScope.launch {
                _uiToastMessage.emit("সফলভাবে লগআউট করা হয়েছে।")
            }
        }
    }

    // --- Dashboard & Navigation ---
    fun selectGameMode(mode: GameMode) {
        _selectedMode.value = mode
        // Reads the match list synchronously, so the new mode and its matches are published
        // together.
        _tournamentMatches.value = repository.getTournamentMatches(mode)
    }

    fun navigateTo(destination: NavigationDestination) {
        // A null config counts as open, so navigation works normally before the config loads.
        val maintenanceActive = adminConfig.value?.isAppOpen == false
        // For example, with isAppOpen false, a request for Wallet shows Maintenance while a
        // request for AdminPanel goes through.
        if (maintenanceActive && destination != NavigationDestination.AdminAuth && destination != NavigationDestination.AdminPanel) {
            _currentScreen.value = NavigationDestination.Maintenance
        } else {
            _currentScreen.value = destination
        }
    }

    // --- Tournament Playing Matchmaking & Processing ---
    fun joinTournamentMatch(match: TournamentMatch) {
        viewModelScope.launch {
            val user = _currentUser.value
            // A logged-out user is sent to Login and no fee is touched.
            if (user == null) {
                _currentScreen.value = NavigationDestination.Login
                return@launch
            }

            if (user.isBanned) {
                _uiToastMessage.emit("❌ আপনার একাউন্টটি ব্যান করা হয়েছে!")
                return@launch
            }

            // Verify balances before joining
            if (user.balance < match.entryFee) {
                _uiToastMessage.emit("❌ অপর্যাপ্ত ব্যালেন্স! দয়া করে বিকাশ বা নগদ দিয়ে রিচার্জ করুন।")
                _currentScreen.value = NavigationDestination.Wallet
                return@launch
            }

            // Deduct fee instantly
            val deducted = repository.deductMatchEntryFee(user.userId, match.entryFee)
            // The balance check above uses the cached user, so the repository deduction can still
            // report failure, in which case matchmaking does not start.
            if (!deducted) {
                _uiToastMessage.emit("❌ এন্ট্রি ফি কাটতে সমস্যা হয়েছে!")
                return@launch
            }

            _uiToastMessage.emit("✅ ৳${match.entryFee} এন্ট্রি ফি পরিশোধ হয়েছে। প্রতিদ্বন্দ্বী খোঁজা হচ্ছে...")
            // Runs inside this coroutine but launches its own job, which cancelMatchmaking can
            // cancel separately.
            startMatchmaking(match)
        }
    }

    private fun startMatchmaking(match: TournamentMatch) {
        // Any earlier matchmaking job is cancelled so only one countdown drives the state.
        matchmakingJob?.cancel()
        _currentScreen.value = NavigationDestination.Matchmaking(match)
        // Starts showing one joined player out of the mode's player count with a 60-second
        // countdown.
        _matchmakingState.value = MatchmakingState(
            match = match,
            secondsRemaining = 60,
            joinedPlayersCount = 1,
            totalRequiredPlayers = match.mode.playersCount,
            statusText = "অনলাইন টুর্নামেন্ট প্লেয়ার খোঁজা হচ্ছে...",
            isOpponentFound = false
        )

        matchmakingJob = viewModelScope.launch {
            var timer = 60
            // This draw decides how many one-second ticks pass before an opponent is reported.
            val humanPlayerArrivalTime = Random.nextInt(4, 9) // Human joins in 4 to 8 seconds

            while (timer >= 0) {
                delay(1000L)
                // Each tick waits a second then decrements, so with an arrival time of 5 the timer
                // reads 59, 58, 57, 56 and then 55, which meets 60 - 5 and reports the opponent.
                timer--

                // Opponent found or timer ran out
                if (timer <= (60 - humanPlayerArrivalTime) || timer <= 0) {
                    val admin = adminConfig.value
                    val shouldTriggerBot = if (timer <= 0) {
                        true // Timer ran out, fallback to Bot instantly!
                    } else {
                        // With no config loaded this is false, so one of the listed names is used.
                        admin?.isBotEnabled == true && Random.nextBoolean() // 50% chance of a bot when enabled
                    }

                    val simulatedOpponentName = if (shouldTriggerBot) {
                        "তানভীর_প্রো (রোবট)"
                    } else {
                        listOf("রাকিব_লুডো", "সুমাইয়া_০৭", "ফরহাদ_কিং", "সাকিব_৭৫").random()
                    }

                    // Fills the lobby to the full player count and records the chosen opponent
                    // name for the screen.
                    _matchmakingState.value = _matchmakingState.value?.copy(
                        secondsRemaining = maxOf(0, timer),
                        joinedPlayersCount = match.mode.playersCount,
                        isOpponentFound = true,
                        foundOpponentName = simulatedOpponentName,
                        statusText = "🎉 প্রতিদ্বন্দ্বী পাওয়া গেছে! ম্যাচ শুরু হচ্ছে..."
                    )

                    // The job stays active through this pause and game start, so a cancel here
                    // still counts as before the game started.
                    delay(1800L) // Show opponent found for a moment
                    startLudoGame(match)
                    break
                } else {
                    _matchmakingState.value = _matchmakingState.value?.copy(
                        secondsRemaining = maxOf(0, timer),
                        statusText = "অনলাইন টুর্নামেন্ট প্লেয়ার খোঁজা হচ্ছে... ($timer সে.)"
                    )
                }
            }
        }
    }

    fun cancelMatchmaking() {
        // The job is still active until the game starts, even after an opponent is found
        val gameNotStarted = matchmakingJob?.isActive == true
        matchmakingJob?.cancel()
        val state = _matchmakingState.value
        val user = _currentUser.value
        if (state != null && gameNotStarted && user != null) {
            // Automatically refund fee if cancelled before match started
            viewModelScope.launch {
                // The entry fee is credited back through addTestBonus for the user logged in at
                // cancel time.
                repository.addTestBonus(user.userId, state.match.entryFee)
                _uiToastMessage.emit("ম্যাচ বাতিল হয়েছে এবং ৳${state.match.entryFee} রিফান্ড করা হয়েছে।")
            }
        }
        // State is cleared and Home shown whether or not a refund was made.
        _matchmakingState.value = null
        _currentScreen.value = NavigationDestination.Home
    }

    // --- Live Playing Game Action Dispatch ---
    private fun startLudoGame(match: TournamentMatch) {
        val user = _currentUser.value
        val admin = adminConfig.value
        // With no config loaded the engine gets bots enabled and a 45 percent bot win rate; with
        // no user the player is named "Guest Player".
        gameEngine.initializeMatch(
            match = match,
            humanPlayerName = user?.userName ?: "Guest Player",
            isBotEnabled = admin?.isBotEnabled ?: true,
            botWinRatePercent = admin?.botWinRatePercent ?: 45
        )
        _currentScreen.value = NavigationDestination.GamePlay(match)
    }

    /**
     * This and the next two methods forward straight to the engine, which owns the game rules and
     * state.
     */
    fun rollDice() {
        gameEngine.rollDice()
    }

    fun moveToken(tokenId: Int) {
        gameEngine.moveToken(tokenId)
    }

    fun sendQuickChat(message: String) {
        gameEngine.sendQuickChat(message)
    }

    fun exitGameToHome() {
        // The engine is cleaned up before leaving, so no game coroutine keeps updating
        // activeGameState after Home is shown.
        gameEngine.cleanUp()
        _currentScreen.value = NavigationDestination.Home
    }

    // --- Transactions Wallet Logic ---
    fun submitDeposit(method: String, amount: Double, senderNumber: String, bankName: String = "") {
        // Does nothing when logged out; the user is captured before the launch, so a logout
        // meanwhile does not change who the deposit is for.
        val user = _currentUser.value ?: return
        viewModelScope.launch {
            SubmitDepositAction(this@MainViewModel, amount, senderNumber, user, method, bankName).submit()
        }
    }

    fun submitWithdraw(method: String, amount: Double, recipientNumber: String) {
        // Same capture rule as deposits: no user means no request.
        val user = _currentUser.value ?: return
        viewModelScope.launch {
            SubmitWithdrawAction(user, amount, this@MainViewModel, recipientNumber, method).submit()
        }
    }

    // --- Administrator Control Panel Logic ---
    fun checkAdminPassword(enteredPin: String): Boolean {
        // Null when no config has loaded yet, which rejects every entry.
        val correctPass = adminConfig.value?.adminPassword
        // Accept the configured admin password only: with no config loaded, nothing matches
        if (correctPass != null && passwordMatches(enteredPin, correctPass)) {
            _isAdminAuthenticated.value = true
            _currentScreen.value = NavigationDestination.AdminPanel
            // The result is returned synchronously, while the failure toast is emitted later from
            // a coroutine.
            return true
        } else {
            viewModelScope.launch {
                _uiToastMessage.emit("❌ ভুল অ্যাডমিন পাসওয়ার্ড! সঠিক পাসওয়ার্ড দিয়ে চেষ্টা করুন।")
            }
            return false
        }
    }

    fun exitAdminPanel() {
        // Clearing the flag here means the panel needs the password again on the next entry.
        _isAdminAuthenticated.value = false
        _currentScreen.value = NavigationDestination.Home
    }

    fun updateAppMaintenanceStatus(isOpen: Boolean, notice: String) {
        viewModelScope.launch {
            // The toast follows the repository write, so it only appears once the write has
            // returned without throwing.
            repository.updateAppStatus(isOpen, notice)
            val statusText = if (isOpen) "অ্যাপ সচল করা হয়েছে (Open)" else "অ্যাপ মেইনটেন্যান্সে দেওয়া হয়েছে (Closed)"
            _uiToastMessage.emit("✅ $statusText")
        }
    }

    fun broadcastGlobalNotice(notice: String) {
        viewModelScope.launch {
            repository.broadcastNotice(notice)
            _uiToastMessage.emit("📢 নতুন নোটিশ সফলভাবে ব্রডকাস্ট হয়েছে!")
        }
    }

    fun updateTelegramHelplineConfig(link: String, username: String) {
        viewModelScope.launch {
            repository.updateTelegramHelpline(link, username)
            _uiToastMessage.emit("✅ টেলিগ্রাম হেল্পলাইন লিংক সংরক্ষিত হয়েছে!")
        }
    }

    fun toggleUserBanStatus(targetUser: UserAccount) {
        viewModelScope.launch {
            // The ban toggle and its messages are handled by ToggleUserBanAction with this
            // ViewModel.
            ToggleUserBanAction(targetUser, this@MainViewModel).toggle()
        }
    }

    fun adjustUserBalance(targetUserId: String, amount: Double, reason: String) {
        viewModelScope.launch {
            // The amount and reason are passed to the repository as given; the toast reports the
            // same amount.
            repository.adjustUserBalance(targetUserId, amount, reason)
            _uiToastMessage.emit("✅ ইউজার $targetUserId এর ব্যালেন্স ৳$amount সেট করা হয়েছে!")
        }
    }

    // --- Referral (Refer and Earn) Logic ---
    fun navigateToRefer() {
        _currentScreen.value = NavigationDestination.Refer
    }

    fun applyReferralCode(code: String) {
        // Does nothing when logged out.
        val user = _currentUser.value ?: return
        viewModelScope.launch {
            repository.applyReferralCode(user.userId, code)
                .onSuccess { msg ->
                    _uiToastMessage.emit(msg)
                }
                .onFailure { ex ->
                    val errorMessage = ex.message ?: "রেফার কোড প্রয়োগ করা যায়নি"
                    // Falls back to a fixed message when the exception carries none.
                    _uiToastMessage.emit(errorMessage)
                }
        }
    }

    // --- Admin Link Settings ---
    fun updateHowToPlayVideoUrl(url: String) {
        viewModelScope.launch {
            repository.updateHowToPlayVideoUrl(url)
            _uiToastMessage.emit("✅ খেলার নিয়ম ভিডিও লিংক আপডেট হয়েছে!")
        }
    }

    fun updateAppDownloadUrl(url: String) {
        viewModelScope.launch {
            repository.updateAppDownloadUrl(url)
            _uiToastMessage.emit("✅ অ্যাপস ডাউনলোড / শেয়ার লিংক (Apps URL) আপডেট হয়েছে!")
        }
    }

    fun updateBotSettings(isEnabled: Boolean, winRate: Int) {
        viewModelScope.launch {
            // Copies the current config so only the bot fields change; with no config loaded, the
            // defaults of AdminConfig() fill the other fields.
            val oldConfig = adminConfig.value ?: AdminConfig()
            val newConfig = oldConfig.copy(
                isBotEnabled = isEnabled,
                botWinRatePercent = winRate
            )
            repository.updateAdminConfig(newConfig)
            _uiToastMessage.emit("অ্যাডমিন সেটিংস আপডেট হয়েছে! (Bot: $isEnabled, Win Rate: $winRate%)")
        }
    }

    fun updatePaymentConfig(
        bkashNumber: String,
        bkashType: String,
        nagadNumber: String,
        nagadType: String,
        banglaQrNotice: String
    ) {
        viewModelScope.launch {
            // Same copy rule as the bot settings, changing only the payment fields and QR notice.
            val oldConfig = adminConfig.value ?: AdminConfig()
            val newConfig = oldConfig.copy(
                bkashNumber = bkashNumber,
                bkashType = bkashType,
                nagadNumber = nagadNumber,
                nagadType = nagadType,
                banglaQrNotice = banglaQrNotice
            )
            repository.updateAdminConfig(newConfig)
            _uiToastMessage.emit("পেমেন্ট নম্বর ও কিউআর নোটিশ সংরক্ষিত হয়েছে!")
        }
    }

    fun approveTransaction(transaction: TransactionRecord) {
        viewModelScope.launch {
            // Both the id and the full record go to the repository; the pending list updates
            // through its flow.
            repository.approveTransaction(transaction.id, transaction)
            _uiToastMessage.emit("লেনদেন #${transaction.id} অনুমোদিত হয়েছে!")
        }
    }

    fun rejectTransaction(transaction: TransactionRecord) {
        viewModelScope.launch {
            // Mirrors approval, with the same id and record arguments.
            repository.rejectTransaction(transaction.id, transaction)
            _uiToastMessage.emit("লেনদেন #${transaction.id} বাতিল করা হয়েছে!")
        }
    }

    fun addAdminTestBonus(amount: Double) {
        // Credits the logged-in user, not a chosen target; does nothing when logged out.
        val user = _currentUser.value ?: return
        viewModelScope.launch {
            repository.addTestBonus(user.userId, amount)
            _uiToastMessage.emit("৳$amount টেস্ট ব্যালেন্স সফলভাবে যোগ করা হয়েছে!")
        }
    }

    fun setSearchQuery(query: String) {
        // Only writer of the search query.
        _searchQuery.value = query
    }

    override fun onCleared() {
        // Cancels both tracked jobs and cleans up the engine as the ViewModel is destroyed.
        super.onCleared()
        matchmakingJob?.cancel()
        userSessionJob?.cancel()
        gameEngine.cleanUp()
    }
}
