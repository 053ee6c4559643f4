/*
 * Runs the repository's account, wallet, transaction, referral and admin operations against the
 * real Room database, which the rule recreates and reseeds before every test. Each test waits for
 * seeding to finish, then checks both what a call returns and the rows it leaves, read back
 * through the repository flows or straight from the DAOs. Balances are traced from the seeded
 * amounts, so each asserted number depends on every earlier call in the same test. Refused calls
 * are compared by their exact exception message.
 */
package com.example.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.FreshDatabaseRule
import com.example.data.local.AppDatabase
import com.example.data.local.passwordMatches
import com.example.data.model.TransactionRecord
import com.example.data.repository.LudoRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The data layer through the real AppDatabase and LudoRepository, built as MainViewModel builds them. */
@RunWith(AndroidJUnit4::class)
class LudoRepositoryTest {
    @get:Rule val fresh = FreshDatabaseRule()

    private lateinit var db: AppDatabase
    private lateinit var repo: LudoRepository
    /**
     * Passed to every login; the tests check that it is stored as the account's active device.
     */
    private val dev = "Device_Test"

    @Before fun openAndAwaitSeed() = runBlocking {
        db = AppDatabase.getDatabase(ApplicationProvider.getApplicationContext<Context>())
        repo = LudoRepository(db.userDao(), db.walletDao(), db.transactionDao(), db.adminDao())
        // Seeding is still running when getDatabase returns, so without this wait a test could
        // read a partly seeded database; it polls every 20 ms and fails setup after 10 s.
        withTimeout(10_000) { while (trx().size < 3) delay(20) } // transactions are seeded last
    }

    /**
     * first() takes the flow's current list, and the timeout turns a flow that never emits into a
     * failure instead of a hung test.
     */
    private suspend fun trx(): List<TransactionRecord> = withTimeout(5_000) { repo.allTransactions.first() }
    /**
     * The !! makes a missing user fail the test at once.
     */
    private suspend fun user(id: String) = repo.getUserDirect(id)!!
    private suspend fun trxOf(id: String, type: String) = trx().filter { it.userId == id && it.type == type }
    /**
     * Returns null for a success, so comparing it with an expected message also fails when a call
     * that should be refused succeeds.
     */
    private fun Result<*>.msg() = exceptionOrNull()?.message

    @Test fun firstOpenSeedsUsersWalletConfigAndTransactions() = runBlocking {
        val users = withTimeout(5_000) { repo.allUsers.first() }.associateBy { it.userId }
        assertEquals(setOf("SL-10842", "SL-20914", "SL-30478", "SL-99120"), users.keys)
        // This 500 matches the wallet row below and is the referrer's starting balance in the
        // referral test, where a 100 reward takes it to 600.
        assertEquals(500.0, users.getValue("SL-10842").balance, 0.0)
        assertEquals("01000000002", users.getValue("SL-20914").userPhone)
        assertEquals("GOOGLE", users.getValue("SL-20914").authProvider)
        assertTrue(users.getValue("SL-99120").isBanned)
        val wallet = db.walletDao().getWalletDirect()!!
        assertEquals("SL-10842" to 500.0, wallet.userId to wallet.balance)
        // first { it != null } skips null values, so the check sees the stored config row.
        val config = withTimeout(5_000) { repo.adminConfig.first { it != null } }!!
        assertTrue(passwordMatches("ADMIN_PASSWORD_PLACEHOLDER", config.adminPassword)) // stored as a hash
        assertEquals("https://support.example/help" to "@game_channel", config.telegramSupportLink to config.telegramSupportUsername)
        // The flow's order is part of the check: these three seeded records in this order, two of
        // them still pending according to the next line.
        assertEquals(listOf("WD_REQ_882", "NAGAD_TX_7761", "9J8K7L6M"), trx().map { it.trxId })
        assertEquals(2, withTimeout(5_000) { repo.pendingTransactions.first() }.size)
    }

    @Test fun phoneLoginOutcomesAndPasswordChange() = runBlocking {
        // A phone login returns the account and a new session token, which replaces the seeded
        // token and is stored with the device id.
        val (account, token) = repo.loginWithPhone("01000000001", "123456", dev).getOrThrow()
        assertEquals("SL-10842", account.userId)
        assertNotEquals("SESSION_PLAYER_1", token)
        assertEquals(token to dev, user("SL-10842").let { it.sessionToken to it.activeDeviceId })
        // An unknown phone, a wrong password and a banned account each fail with their own exact
        // message.
        assertEquals("এই ফোন নম্বরে কোনো একাউন্ট পাওয়া যায়নি! দয়া করে রেজিস্ট্রেশন করুন।", repo.loginWithPhone("01999999999", "123456", dev).msg())
        assertEquals("ভুল পাসওয়ার্ড! সঠিক পাসওয়ার্ড দিয়ে চেষ্টা করুন।", repo.loginWithPhone("01000000001", "654321", dev).msg())
        assertEquals("আপনার একাউন্টটি সাময়িকভাবে ব্যান করা হয়েছে। সাপোর্টে যোগাযোগ করুন।", repo.loginWithPhone("01000000009", "123456", dev).msg())

        assertEquals("পুরাতন পাসওয়ার্ড সঠিক নয়!", repo.changePassword("SL-10842", "000000", "newpass").msg())
        // A change refused for a wrong old password leaves the stored password as it was, so the
        // old one still logs in.
        assertTrue(repo.loginWithPhone("01000000001", "123456", dev).isSuccess)
        repo.changePassword("SL-10842", "123456", "newpass").getOrThrow()
        assertTrue(repo.loginWithPhone("01000000001", "newpass", dev).isSuccess)
        assertTrue(repo.loginWithPhone("01000000001", "123456", dev).isFailure)
        // stored hashed, never as typed; a row from before hashing still logs in with its plain password
        assertTrue(listOf("SL-10842", "SL-20914").map { user(it).password }.none { "newpass" in it || "123456" in it })
        // The DAO call stores the text as given, without the repository's hashing.
        db.userDao().updatePassword("SL-30478", "plain1")
        assertTrue(repo.loginWithPhone("01000000003", "plain1", dev).isSuccess)
    }

    @Test fun registrationRefusesTakenPhoneAndGoogleLoginCreatesOnceThenReuses() = runBlocking {
        // The phone is already used by a seeded account, so registration is refused; the user
        // count of 6 below shows no row was added.
        assertEquals("এই ফোন নম্বরে ইতিমধ্যে একাউন্ট রয়েছে! দয়া করে লগইন করুন।", repo.registerWithPhone("X", "01000000003", "pw", dev).msg())
        val (registered, _) = repo.registerWithPhone("New Phone", "01555555555", "pw1234", dev).getOrThrow()
        assertEquals(registered.userId, repo.loginWithPhone("01555555555", "pw1234", dev).getOrThrow().first.userId)

        // loginWithGoogle returns the pair directly rather than a Result; an unknown email creates
        // an account and opens a session on it.
        val (created, token1) = repo.loginWithGoogle("new.player@mail.example", "New Player", dev)
        assertEquals(token1, user(created.userId).sessionToken)
        // The same email from another device reuses the account, issues a fresh token and moves
        // the active device.
        val (again, token2) = repo.loginWithGoogle("new.player@mail.example", "New Player", "Device_Other")
        assertEquals(created.userId, again.userId)
        assertNotEquals(token1, token2)
        assertEquals(token2 to "Device_Other", user(created.userId).let { it.sessionToken to it.activeDeviceId })
        // The 4 seeded users plus the phone registration and the one new Google account; the
        // refused registration and the repeat login added none.
        assertEquals(6, withTimeout(5_000) { repo.allUsers.first() }.size)
        // A known email logs into its seeded account even when the name is blank.
        assertEquals("SL-20914", repo.loginWithGoogle("player.two@mail.example", "", dev).first.userId)
        assertTrue(registered.password.isNotBlank() && "pw1234" !in registered.password)
        val (banned, bannedToken) = repo.loginWithGoogle("spam.user@mail.example", "", dev) // refused: no new session
        assertEquals(listOf(true, ""), listOf(banned.isBanned, bannedToken))
        assertEquals("SESSION_BANNED_99" to "Device_Emulator_99", user("SL-99120").let { it.sessionToken to it.activeDeviceId })
    }

    @Test fun entryFeeOnlyWhenCoveredAndPrizeAward() = runBlocking {
        // A fee of 320.5 exceeds the seeded 320.0 balance, so it is refused with no deduction, no
        // matchesPlayed increment and no ENTRY_FEE record.
        assertFalse(repo.deductMatchEntryFee("SL-30478", 320.5))
        assertEquals(320.0 to 12, user("SL-30478").let { it.balance to it.matchesPlayed })
        assertTrue(trxOf("SL-30478", "ENTRY_FEE").isEmpty())

        assertTrue(repo.deductMatchEntryFee("SL-30478", 320.0)) // exact payoff allowed
        // The fee takes the balance to exactly 0 and counts the match, raising matchesPlayed from
        // 12 to 13.
        assertEquals(0.0 to 13, user("SL-30478").let { it.balance to it.matchesPlayed })
        assertEquals(listOf(320.0), trxOf("SL-30478", "ENTRY_FEE").map { it.amount })

        repo.awardMatchWinning("SL-30478", 550.0, "Cup")
        val u = user("SL-30478")
        // The prize is credited on the emptied balance (0 + 550 = 550), and the totals asserted
        // here include this award.
        assertEquals(listOf(550.0, 1440.0, 7.0), listOf(u.balance, u.totalWinnings, u.matchesWon.toDouble()))
        assertEquals(listOf("APPROVED"), trxOf("SL-30478", "WINNING").map { it.status })
    }

    @Test fun depositPendingWithdrawDeductsAndRejectRefunds() = runBlocking {
        // The deposit request returns its record id, is stored as PENDING and leaves the balance
        // alone until it is approved.
        val id = repo.submitDepositRequest("SL-30478", "bKash", 300.0, "01711111111")
        val deposit = trx().single { it.id == id }
        assertEquals(listOf("SL-30478", "DEPOSIT", "PENDING"), listOf(deposit.userId, deposit.type, deposit.status))
        assertEquals(320.0, user("SL-30478").balance, 0.0)

        // A withdrawal of 400 from 320 is refused with no record written, while 120 is deducted at
        // once (320 to 200) even though the request stays PENDING.
        assertFalse(repo.submitWithdrawalRequest("SL-30478", "Nagad", 400.0, "01722222222"))
        assertTrue(trxOf("SL-30478", "WITHDRAW").isEmpty())
        assertTrue(repo.submitWithdrawalRequest("SL-30478", "Nagad", 120.0, "01722222222"))
        assertEquals(200.0, user("SL-30478").balance, 0.0)
        val withdraw = trxOf("SL-30478", "WITHDRAW").single()
        assertEquals("PENDING", withdraw.status)

        // Rejecting the pending withdrawal refunds the held amount (200 + 120 = 320) and marks the
        // record REJECTED.
        repo.rejectTransaction(withdraw.id, withdraw)
        assertEquals(320.0, user("SL-30478").balance, 0.0)
        assertEquals("REJECTED", trx().single { it.id == withdraw.id }.status)
        repo.rejectTransaction(withdraw.id, withdraw) // already rejected: no second refund
        assertTrue(repo.submitWithdrawalRequest("SL-30478", "Nagad", 100.0, "01722222222"))
        val paid = trxOf("SL-30478", "WITHDRAW").single { it.status == "PENDING" }
        repo.approveTransaction(paid.id, paid); repo.rejectTransaction(paid.id, paid) // an approved one is not refunded
        // 320 − 100 = 220: the amount held for the approved withdrawal stays deducted, and the
        // status stays APPROVED.
        assertEquals(220.0, user("SL-30478").balance, 0.0)
        assertEquals("APPROVED", trx().single { it.id == paid.id }.status)
        // a record whose id exists is refused, not written over
        assertTrue(runCatching { db.transactionDao().insertTransaction(withdraw.copy(status = "APPROVED")) }.isFailure)
        assertEquals("REJECTED", trx().single { it.id == withdraw.id }.status)
        repo.rejectTransaction(id, deposit) // a rejected deposit credits nothing
        assertEquals(220.0, user("SL-30478").balance, 0.0)
    }

    @Test fun firstDepositOf100GetsBonusAndRewardsReferrerOnlyOnce() = runBlocking {
        // The referral is applied before any deposit, so the first approved deposit below can
        // reward SL-10842.
        repo.applyReferralCode("SL-30478", "SL-10842").getOrThrow()
        // Each deposit is approved twice with the same record, so every call also checks that a
        // repeat approval is ignored.
        suspend fun approve(userId: String, amount: Double) {
            val id = repo.submitDepositRequest(userId, "Nagad", amount, "01733333333")
            val pending = trx().single { it.id == id }
            repo.approveTransaction(id, pending)
            repo.approveTransaction(id, pending) // a second tap on the stale row credits nothing
        }
        approve("SL-30478", 200.0)
        // 320 seeded + 200 deposit + 100 bonus = 620, and the bonus is also written as its own
        // BONUS transaction.
        assertEquals(620.0, user("SL-30478").balance, 0.0)
        assertEquals(listOf(100.0), trxOf("SL-30478", "BONUS").map { it.amount })
        val referrer = user("SL-10842")
        // The referrer gets 100 on top of the seeded 500, one counted referral and 100 in referral
        // earnings.
        assertEquals(listOf(600.0, 1.0, 100.0), listOf(referrer.balance, referrer.referralCount.toDouble(), referrer.referralEarnings))
        assertEquals(listOf(100.0), trxOf("SL-10842", "BONUS").map { it.amount })

        approve("SL-30478", 200.0) // not the first approved deposit: no bonus, no reward
        // 620 + 200 = 820 with nothing extra, and the referrer stays at 600.
        assertEquals(820.0, user("SL-30478").balance, 0.0)
        assertEquals(600.0, user("SL-10842").balance, 0.0)
        approve("SL-20914", 99.0) // first deposit under 100: no bonus
        // 1349 is the seeded balance plus exactly 99, with no BONUS record.
        assertEquals(1349.0, user("SL-20914").balance, 0.0)
        assertTrue(trxOf("SL-20914", "BONUS").isEmpty())
    }

    @Test fun referralCodeRefusalsAndValidCodeStored() = runBlocking {
        // The self-referral check ignores case, so the lowercase own id is refused too; an unknown
        // code is refused and referredBy stays empty.
        assertEquals("❌ আপনি নিজের রেফার কোড নিজে ব্যবহার করতে পারবেন না!", repo.applyReferralCode("SL-30478", "sl-30478").msg())
        assertEquals("❌ এই রেফার কোডটি সঠিক নয়! দয়া করে সঠিক কোড দিন।", repo.applyReferralCode("SL-30478", "SL-00000").msg())
        assertEquals("", user("SL-30478").referredBy)
        // Surrounding spaces and lowercase are accepted, and the code is stored trimmed and
        // uppercased.
        assertTrue(repo.applyReferralCode("SL-30478", " sl-20914 ").isSuccess)
        assertEquals("SL-20914", user("SL-30478").referredBy)
        // A second code is refused with a message naming the first code, which stays stored.
        assertEquals("⚠️ আপনি ইতিমধ্যে 'SL-20914' রেফার কোড ব্যবহার করেছেন!", repo.applyReferralCode("SL-30478", "SL-10842").msg())
        assertEquals("SL-20914", user("SL-30478").referredBy)
    }

    @Test fun adminActionsAreStored() = runBlocking {
        // Once banned, the account cannot log in even with its correct password.
        repo.setBanStatus("SL-30478", true)
        assertTrue(repo.loginWithPhone("01000000003", "123456", dev).isFailure)
        // The adjustment sets the balance to 999 rather than adding to it (the seeded balance plus
        // 999 would be 2249), and records 999 as an ADMIN_ADJUST transaction.
        repo.adjustUserBalance("SL-20914", 999.0, "fix")
        assertEquals(999.0, user("SL-20914").balance, 0.0)
        assertEquals(listOf(999.0), trxOf("SL-20914", "ADMIN_ADJUST").map { it.amount })

        repo.updateAppStatus(false, "down")
        repo.broadcastNotice("news")
        repo.updateTelegramHelpline("https://t.example/x", "@x")
        repo.updateHowToPlayVideoUrl("https://video.example/v")
        repo.updateAppDownloadUrl("https://dl.example/a.apk")
        // The stored row is read straight from the DAO so that each updater's field is checked,
        // and the last item shows these writes leave the admin password hash as it was.
        val c = db.adminDao().getAdminConfigDirect()!!
        assertEquals(
            listOf(false, "down", "news", "https://t.example/x", "@x", "https://video.example/v", "https://dl.example/a.apk", true),
            listOf(c.isAppOpen, c.maintenanceNotice, c.globalBroadcastNotice, c.telegramSupportLink, c.telegramSupportUsername, c.howToPlayVideoUrl, c.appDownloadUrl, passwordMatches("ADMIN_PASSWORD_PLACEHOLDER", c.adminPassword))
        )
    }
}
