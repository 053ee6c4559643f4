/*
 * Tests MainViewModel directly, with no UI, on the real seeded database under Robolectric. setUp
 * builds the view model, copies every toast into a list, keeps adminConfig and allTransactions
 * collected, and runs the main looper until the seed is visible. Each test then calls view-model
 * actions and runs the looper until toasts, StateFlow values or stored rows match. dbUser reads
 * the stored user straight from the repository, so balance checks see persisted state and not the
 * cached currentUser. One test injects GameWon events into the engine's private event flow by
 * reflection.
 */
package com.example.ui.viewmodel

import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.FreshDatabaseRule
import com.example.data.local.passwordMatches
import com.example.data.model.AdminConfig
import com.example.data.model.GameMode
import com.example.data.model.TokenPositionType
import com.example.data.model.TransactionRecord
import com.example.game.GameEvent
import com.example.game.LudoGameEngine
import com.example.game.TurnPhase
import com.example.runMainLooperFor
import com.example.runMainLooperUntil
import com.example.ui.viewmodel.NavigationDestination.*
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** MainViewModel as the app builds it, on the real seeded database; toasts are collected as the app does. */
@RunWith(AndroidJUnit4::class)
class MainViewModelTest {
    /**
     * Each test starts from a freshly seeded database, so balances begin at the seeded 500.
     */
    @get:Rule val db = FreshDatabaseRule()

    private lateinit var vm: MainViewModel
    /**
     * Toasts are kept in arrival order and never drop on their own; tests clear the list before
     * repeating a message, so an earlier identical toast cannot satisfy expectToast.
     */
    private val toasts = mutableListOf<String>()
    private val screen get() = vm.currentScreen.value
    private val txs get() = vm.allTransactions.value
    /**
     * Looked up again on every read, so first throws if the selected mode's list no longer holds
     * this id.
     */
    private val match get() = vm.tournamentMatches.value.first { it.id == "2p_30" } // fee 30, prize 50

    @Before fun setUp() {
        vm = MainViewModel(ApplicationProvider.getApplicationContext())
        // Collected in viewModelScope, so toasts are only recorded while a test runs the main
        // looper.
        vm.viewModelScope.launch { vm.uiToastMessage.collect { toasts += it } }
        vm.viewModelScope.launch { vm.adminConfig.collect {} } // the screens keep these subscribed
        vm.viewModelScope.launch { vm.allTransactions.collect {} }
        // Three seeded transactions plus a loaded config mark the seed as complete; the 60 s limit
        // is looper time.
        runMainLooperUntil(60_000) { vm.adminConfig.value != null && txs.size == 3 } // the seed landed (slow on a cold JVM)
    }

    /**
     * Matches by substring, and turns a runMainLooperUntil timeout into a failure that lists every
     * toast seen so far.
     */
    private fun expectToast(msg: String) /* a toast containing msg */ = runCatching { runMainLooperUntil { toasts.any { msg in it } } }
        .getOrElse { fail("no toast \"$msg\" in $toasts") }
    /**
     * Blocks on the repository read; the !! fails the test if the user row is gone.
     */
    private fun dbUser(id: String = "SL-10842") = runBlocking { vm.repository.getUserDirect(id)!! }
    private fun login(phone: String = "01000000001") {
        vm.loginWithPhone(phone, "123456")
        runMainLooperUntil { vm.currentUser.value?.userPhone == phone }
    }
    private fun awaitTx(cond: (TransactionRecord) -> Boolean): TransactionRecord {
        runMainLooperUntil { txs.any(cond) }
        // single throws when more than one record matches, so each condition must pick out exactly
        // one transaction.
        return txs.single(cond)
    }
    private fun awaitConfig(cond: (AdminConfig) -> Boolean) = runMainLooperUntil { vm.adminConfig.value?.let(cond) == true }

    @Test fun phoneAndGoogleLoginReachHomeWithTheUser_failuresToastAndKeepSignedOut() {
        vm.navigateTo(Login)
        vm.loginWithPhone("01000000001", "bad"); expectToast("❌ ভুল পাসওয়ার্ড!")
        vm.loginWithGoogle("spam.user@mail.example", "Spam"); expectToast("❌ আপনার একাউন্টটি ব্যান করা হয়েছে!")
        // Both failures must leave no user signed in and the screen on Login.
        assertNull(vm.currentUser.value); assertEquals(Login, screen)

        vm.loginWithPhone("01000000001", "123456"); expectToast("লগইন সফল হয়েছে! স্বাগতম Demo Player One")
        assertEquals("SL-10842", vm.currentUser.value!!.userId); assertEquals(Home, screen)

        vm.navigateTo(Login)
        // An email with no stored account signs in as a new GOOGLE user with the given name.
        vm.loginWithGoogle("new.player@mail.example", "Nabila"); expectToast("গুগল লগইন সফল হয়েছে! স্বাগতম Nabila")
        val google = vm.currentUser.value!!
        assertEquals(listOf("Nabila", "new.player@mail.example", "GOOGLE"), listOf(google.userName, google.userEmail, google.authProvider))
        assertEquals(Home, screen)
    }

    @Test fun registrationChecksInputThenCreatesTheAccountAndSignsIn() {
        val bad = "❌ সঠিক নাম, ১১ ডিজিটের ফোন"
        // Blank name, ten-digit phone and three-character password each get the same validation
        // toast; clearing between cases keeps one toast from passing for the next.
        listOf(Triple(" ", "01711111111", "abcd"), Triple("Rafi", "0171111111", "abcd"), Triple("Rafi", "01711111111", "abc"))
            .forEach { (name, phone, pass) -> toasts.clear(); vm.registerWithPhone(name, phone, pass); expectToast(bad) }
        vm.registerWithPhone("Rafi", "01000000001", "abcd"); expectToast("ইতিমধ্যে একাউন্ট রয়েছে")
        assertNull(vm.currentUser.value)

        vm.navigateTo(Login)
        vm.registerWithPhone("Rafi", "01711111111", "abcd"); expectToast("একাউন্ট তৈরি সফল হয়েছে")
        assertEquals("Rafi", vm.currentUser.value!!.userName); assertEquals(Home, screen)
        // Logging out and back in with the new credentials shows that the account was stored, not
        // only held in memory.
        vm.logout(); vm.loginWithPhone("01711111111", "abcd")
        runMainLooperUntil { vm.currentUser.value?.userName == "Rafi" }
    }

    @Test fun secondDeviceLoginEvictsAndBanOfTheSignedInUserLogsOut() {
        login()
        vm.simulateLoginFromSecondDevice()
        expectToast("অন্য একটি ডিভাইসে আপনার একাউন্ট লগইন হওয়ায়")
        assertNull(vm.currentUser.value); assertEquals(Login, screen)
        // Eviction must show only its own alert, not the normal logout toast.
        assertFalse("সফলভাবে লগআউট করা হয়েছে।" in toasts) // eviction shows its own alert only

        login()
        // Banning the signed-in user gives two toasts, the admin confirmation and the user's own
        // ban notice, and then signs the user out.
        vm.toggleUserBanStatus(vm.currentUser.value!!)
        expectToast("Demo Player One (SL-10842) ব্যান")
        expectToast("আপনার একাউন্টটি সাময়িকভাবে ব্যান")
        runMainLooperUntil { vm.currentUser.value == null }
        assertEquals(Login, screen)

        // The user is signed out by now, so the stored row is passed to unban.
        vm.toggleUserBanStatus(dbUser()); expectToast("Demo Player One আনব্যান")
        assertFalse(dbUser().isBanned)
        login()
    }

    @Test fun joinNeedsAUserAndTheFee_cancelBeforeTheGameStartsRefunds() {
        // Joining with no user routes to Login.
        vm.joinTournamentMatch(match); runMainLooperFor(100)
        assertEquals(Login, screen)

        login()
        // The adjustment sets the balance to 20 instead of adding 20, and it is recorded as an
        // ADMIN_ADJUST transaction.
        vm.adjustUserBalance("SL-10842", 20.0, "test"); expectToast("SL-10842 এর ব্যালেন্স ৳20.0 সেট")
        awaitTx { it.userId == "SL-10842" && it.type == "ADMIN_ADJUST" && it.amount == 20.0 }
        runMainLooperUntil { vm.currentUser.value?.balance == 20.0 }
        // A 20 balance is below the 30 fee, so the join routes to Wallet and the stored balance
        // stays 20.
        vm.joinTournamentMatch(match); expectToast("❌ অপর্যাপ্ত ব্যালেন্স!")
        assertEquals(Wallet, screen); assertEquals(20.0, dbUser().balance, 0.0)

        vm.adjustUserBalance("SL-10842", 500.0, "test"); runMainLooperUntil { vm.currentUser.value?.balance == 500.0 }
        vm.joinTournamentMatch(match); runMainLooperUntil { screen == Matchmaking(match) }
        // The fee is taken at join time: 500 − 30 = 470.
        assertEquals(470.0, dbUser().balance, 0.0)
        runMainLooperFor(1_000)
        vm.cancelMatchmaking(); expectToast("৳30.0 রিফান্ড")
        assertEquals(Home, screen); assertNull(vm.matchmakingState.value)
        // Ten more seconds of looper time show the search is cancelled: no game starts and the
        // refunded 500 stays.
        runMainLooperFor(10_000) // the search is stopped: no game starts later
        assertEquals(Home, screen); assertEquals(500.0, dbUser().balance, 0.0)

        vm.joinTournamentMatch(match); runMainLooperUntil(15_000) { vm.matchmakingState.value?.isOpponentFound == true }
        // The second cancel lands after an opponent is found but before the game opens, and it
        // must refund as well.
        toasts.clear(); vm.cancelMatchmaking(); expectToast("৳30.0 রিফান্ড") // in the pause before the game
        runMainLooperFor(3_000)
        assertEquals(Home, screen); assertEquals(500.0, dbUser().balance, 0.0)
    }

    @Test fun joinDeductsFeeFindsOpponentPerBotSettingStartsGame_humanWinIsCredited() {
        login()
        vm.joinTournamentMatch(match); expectToast("৳30.0 এন্ট্রি ফি পরিশোধ")
        assertEquals(Matchmaking(match), screen); assertEquals(470.0, dbUser().balance, 0.0)
        runMainLooperFor(2_000)
        vm.matchmakingState.value!!.let { assertTrue(it.secondsRemaining < 60 && !it.isOpponentFound) }
        runMainLooperUntil(15_000) { screen == GamePlay(match) }
        val game = vm.activeGameState.value!!
        assertEquals(match, game.match); assertEquals("Demo Player One (আপনি)", game.players[0].name)
        assertTrue(game.players[1].isBot) // seeded setting: bots on

        @Suppress("UNCHECKED_CAST") // the engine's event stream, as GameEventCollector receives it
        val events = LudoGameEngine::class.java.getDeclaredField("_gameEvents").apply { isAccessible = true }
            .get(vm.gameEngine) as MutableSharedFlow<GameEvent>
        // A bot's win only gives a winner toast; the credit is checked after the human's win.
        events.tryEmit(GameEvent.GameWon(game.players[1], 50.0))
        expectToast("${game.players[1].name} জয়ী হয়েছে")
        events.tryEmit(GameEvent.GameWon(game.players[0].copy(isWinner = true), 50.0))
        expectToast("আপনি ৳50.0 জিতেছেন")
        awaitTx { it.userId == "SL-10842" && it.type == "WINNING" && it.amount == 50.0 }
        // A human win credits the 50 prize: 470 + 50 = 520; totalWinnings of 230 means the seeded
        // 180 plus 50.
        dbUser().let { assertEquals(520.0, it.balance, 0.0); assertEquals(230.0, it.totalWinnings, 0.0) }

        vm.exitGameToHome()
        vm.updateBotSettings(false, 45); expectToast("(Bot: false, Win Rate: 45%)")
        awaitConfig { !it.isBotEnabled }
        vm.joinTournamentMatch(match); runMainLooperUntil(15_000) { screen == GamePlay(match) }
        // With bots off, the opponent's name must come from this fixed list and the player is not
        // a bot.
        assertTrue(vm.matchmakingState.value!!.foundOpponentName in listOf("রাকিব_লুডো", "সুমাইয়া_০৭", "ফরহাদ_কিং", "সাকিব_৭৫"))
        val other = vm.activeGameState.value!!.players[1]
        assertFalse(other.isBot)
        // 520 after the last match minus the 30 fee is 490.
        assertEquals(490.0, dbUser().balance, 0.0)
        toasts.clear(); events.tryEmit(GameEvent.GameWon(other.copy(isWinner = true), 50.0)) // another human's win
        expectToast("${other.name} জয়ী হয়েছে")
        // A win by another human must leave the balance at 490: no prize and no refund.
        runMainLooperFor(1_000); assertEquals(490.0, dbUser().balance, 0.0)
    }

    @Test fun leavingAMatchMidRollStopsIt_theNextMatchStartsClean() {
        login()
        vm.joinTournamentMatch(match); runMainLooperUntil(15_000) { screen == GamePlay(match) }
        runMainLooperUntil(120_000) { vm.activeGameState.value!!.let { it.currentTurnIndex == 1 && it.isRolling } } // the idle human may roll sixes for up to 80 s
        vm.exitGameToHome()
        val events = mutableListOf<GameEvent>()
        vm.viewModelScope.launch { vm.gameEvents.collect { events += it } }
        val left = vm.activeGameState.value
        runMainLooperFor(60_000)
        assertEquals(Home, screen); assertEquals(left, vm.activeGameState.value)
        // After leaving, 60 s of looper time must change no state and emit no events, and the 30
        // fee is not returned.
        assertEquals(emptyList<GameEvent>(), events); assertEquals(470.0, dbUser().balance, 0.0)

        vm.joinTournamentMatch(match); runMainLooperUntil(15_000) { screen == GamePlay(match) }
        vm.activeGameState.value!!.let { game ->
            assertTrue(game.players.all { p -> p.tokens.all { it.type == TokenPositionType.YARD } })
            // The next match starts fresh: every token in the yard, turn 0, dice 0, waiting for a
            // roll.
            assertEquals(listOf(0, 0, TurnPhase.WAITING_FOR_ROLL), listOf(game.currentTurnIndex, game.diceValue, game.phase))
        }
    }

    @Test fun depositChecksThenRequestsAndApproveCredits() {
        login()
        // 29 is below the 30 minimum; the test then expects four characters and whitespace alone
        // to be refused as a reference, and five digits to be accepted.
        vm.submitDeposit("bKash", 29.0, "01712345678"); expectToast("❌ সর্বনিম্ন ডিপোজিট ৩০ টাকা")
        listOf("1234", "     ").forEach {
            toasts.clear(); vm.submitDeposit("bKash", 30.0, it); expectToast("নম্বর সঠিকভাবে লিখুন")
        }
        vm.submitDeposit("bKash", 30.0, "12345"); expectToast("ডিপোজিট রিকোয়েস্ট সফল")
        // A deposit of 30 gets no bonus note; a deposit of 100 gets one.
        assertFalse(toasts.last().contains("৫০%")) // the bonus note is for 100+
        vm.submitDeposit("Bangla QR", 100.0, "01712345678", "DBBL"); expectToast("৫০% ক্যাশ বোনাস প্রযোজ্য")
        runMainLooperUntil { txs.count { it.userId == "SL-10842" && it.type == "DEPOSIT" } == 2 }
        val d = awaitTx { it.userId == "SL-10842" && it.status == "PENDING" && it.amount == 100.0 && it.bankName == "DBBL" }
        // A request alone changes nothing: the stored balance is still 500.
        assertEquals(500.0, dbUser().balance, 0.0) // nothing credited before approval

        vm.approveTransaction(d); expectToast("লেনদেন #${d.id} অনুমোদিত হয়েছে!")
        awaitTx { it.id == d.id && it.status == "APPROVED" }
        // Approval credits the amount plus the 50% bonus: 500 + 100 + 50 = 650.
        runMainLooperUntil { dbUser().balance == 650.0 } // 100 + 50% first-deposit bonus
    }

    @Test fun withdrawChecksThenRequestsAndRejectRefunds() {
        login()
        // 49 is below the 50 minimum, 500.5 exceeds the 500 balance, and ten digits fail the
        // number check; only exactly 500 to an 11-digit number is accepted.
        vm.submitWithdraw("bKash", 49.0, "01712345678"); expectToast("❌ সর্বনিম্ন উত্তোলন ৫০ টাকা")
        vm.submitWithdraw("bKash", 500.5, "01712345678"); expectToast("পর্যাপ্ত টাকা নেই")
        vm.submitWithdraw("bKash", 50.0, "0171234567"); expectToast("❌ সঠিক ১১ ডিজিটের নম্বর দিন")
        vm.submitWithdraw("Nagad", 500.0, "01712345678"); expectToast("উত্তোলন রিকোয়েস্ট জমা হয়েছে")
        val w = awaitTx { it.userId == "SL-10842" && it.type == "WITHDRAW" }
        assertEquals(listOf(500.0, "PENDING", "01712345678"), listOf(w.amount, w.status, w.senderNumber))
        // A withdrawal is deducted when requested, so 500 − 500 leaves 0.
        assertEquals(0.0, dbUser().balance, 0.0)

        vm.rejectTransaction(w); expectToast("লেনদেন #${w.id} বাতিল করা হয়েছে!")
        awaitTx { it.id == w.id && it.status == "REJECTED" }
        // Rejecting the request returns the 500.
        runMainLooperUntil { dbUser().balance == 500.0 }
    }

    @Test fun passwordChangeChecksThenChanges_logoutSignsOut() {
        login()
        vm.changeUserPassword("123456", "abc"); expectToast("ন্যূনতম ৪ ডিজিট")
        vm.changeUserPassword("654321", "abcd"); expectToast("❌ পুরাতন পাসওয়ার্ড সঠিক নয়!")
        // After the refused change, the stored password must still match the old one.
        assertTrue(passwordMatches("123456", dbUser().password))
        vm.changeUserPassword("123456", "abcd"); expectToast("পাসওয়ার্ড সফলভাবে পরিবর্তিত")
        vm.logout(); expectToast("সফলভাবে লগআউট করা হয়েছে।")
        assertNull(vm.currentUser.value); assertEquals(Login, screen)
        vm.loginWithPhone("01000000001", "abcd"); runMainLooperUntil { vm.currentUser.value != null }
    }

    @Test fun modeSwitch_maintenanceClosesAllButAdminDestinations_adminPin() {
        // before the config is loaded no PIN opens the panel, not even one built into the code
        assertFalse(MainViewModel(ApplicationProvider.getApplicationContext()).checkAdminPassword("ADMIN_PIN_PLACEHOLDER"))
        vm.selectGameMode(GameMode.FOUR_PLAYER)
        assertEquals(GameMode.FOUR_PLAYER, vm.selectedMode.value)
        // Selecting a mode narrows tournamentMatches to that mode only.
        assertTrue(vm.tournamentMatches.value.isNotEmpty() && vm.tournamentMatches.value.all { it.mode == GameMode.FOUR_PLAYER })

        vm.updateAppMaintenanceStatus(false, "বন্ধ"); expectToast("(Closed)")
        awaitConfig { !it.isAppOpen && it.maintenanceNotice == "বন্ধ" }
        // While closed, Home, Wallet and Login each redirect to Maintenance, but AdminAuth stays
        // reachable.
        listOf(Home, Wallet, Login).forEach { vm.navigateTo(it); assertEquals(Maintenance, screen) }
        vm.navigateTo(AdminAuth); assertEquals(AdminAuth, screen)

        assertFalse(vm.checkAdminPassword("0000")); expectToast("ভুল অ্যাডমিন পাসওয়ার্ড")
        assertFalse(vm.isAdminAuthenticated.value); assertEquals(AdminAuth, screen)
        assertTrue(vm.checkAdminPassword("ADMIN_PASSWORD_PLACEHOLDER"))
        // The wrong PIN leaves the user on AdminAuth unauthenticated; the right one authenticates
        // and opens AdminPanel.
        assertTrue(vm.isAdminAuthenticated.value); assertEquals(AdminPanel, screen)

        vm.updateAppMaintenanceStatus(true, ""); expectToast("(Open)")
        awaitConfig { it.isAppOpen }
        // Exiting clears admin authentication, and with the app open again Wallet is no longer
        // redirected.
        vm.exitAdminPanel(); assertFalse(vm.isAdminAuthenticated.value); assertEquals(Home, screen)
        vm.navigateTo(Wallet); assertEquals(Wallet, screen)
    }

    @Test fun everyAdminSettingIsStoredWithoutLosingTheOthers() {
        // Each step pairs an admin action with its expected toast and a check on the stored
        // config.
        val steps = listOf<Triple<() -> Unit, String, (AdminConfig) -> Boolean>>(
            Triple({ vm.broadcastGlobalNotice("N1") }, "নোটিশ সফলভাবে ব্রডকাস্ট", { it.globalBroadcastNotice == "N1" }),
            Triple({ vm.updateTelegramHelplineConfig("https://t.me/x", "@x") }, "টেলিগ্রাম হেল্পলাইন লিংক সংরক্ষিত",
                { it.telegramSupportLink == "https://t.me/x" && it.telegramSupportUsername == "@x" }),
            Triple({ vm.updateHowToPlayVideoUrl("https://v") }, "ভিডিও লিংক আপডেট", { it.howToPlayVideoUrl == "https://v" }),
            Triple({ vm.updateAppDownloadUrl("https://d") }, "(Apps URL) আপডেট", { it.appDownloadUrl == "https://d" }),
            Triple({ vm.updateBotSettings(false, 70) }, "(Bot: false, Win Rate: 70%)",
                { !it.isBotEnabled && it.botWinRatePercent == 70 }),
            Triple({ vm.updatePaymentConfig("b1", "bt", "n1", "nt", "qr") }, "কিউআর নোটিশ সংরক্ষিত",
                { listOf(it.bkashNumber, it.bkashType, it.nagadNumber, it.nagadType, it.banglaQrNotice) == listOf("b1", "bt", "n1", "nt", "qr") }))
        // Every write is waited on before the next starts, so each write reads the config the
        // previous one stored.
        steps.forEach { (act, toast, stored) -> act(); expectToast(toast); awaitConfig(stored) }
        val c = vm.adminConfig.value!! // no later write dropped an earlier one
        // All six checks run again on the final config, so a later write that reset an earlier
        // field fails here.
        steps.forEach { assertTrue(it.third(c)) }
        // The admin password must survive all six unrelated writes.
        assertTrue(passwordMatches("ADMIN_PASSWORD_PLACEHOLDER", c.adminPassword))
    }
}
