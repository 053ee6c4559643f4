/*
 * Connects the app to four DAOs, turning account, wallet, match and admin actions into reads and
 * writes on users, transactions and admin configuration. Each login, registration or device call
 * creates a session token and stores it with the device id, replacing whatever token was stored
 * before. Money moves in two stages. Entry fees and withdrawals come off the balance at once
 * through deductBalance, and deposits wait as PENDING records. Later, approveTransaction or
 * rejectTransaction credits the deposit, adds any bonus or refunds the withdrawal. Separately, a
 * background loop started at construction keeps rewriting an in-memory leaderboard and ticker text
 * that no DAO stores.
 */
package com.example.data.repository

import com.example.data.local.AdminDao
import com.example.data.local.TransactionDao
import com.example.data.local.UserDao
import com.example.data.local.WalletDao
import com.example.data.local.hashPassword
import com.example.data.local.passwordMatches
import com.example.data.model.AdminConfig
import com.example.data.model.GameMode
import com.example.data.model.LeaderboardPlayer
import com.example.data.model.TournamentMatch
import com.example.data.model.TransactionRecord
import com.example.data.model.UserAccount
import java.util.UUID
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LudoRepository(
    private val userDao: UserDao,
    private val walletDao: WalletDao,
    private val transactionDao: TransactionDao,
    private val adminDao: AdminDao
) {
    /**
     * These four flows come straight from the DAOs and are created once per repository; nothing
     * here filters, merges or caches what they emit.
     */
    val allUsers: Flow<List<UserAccount>> = userDao.getAllUsers()
    val allTransactions: Flow<List<TransactionRecord>> = transactionDao.getAllTransactions()
    val pendingTransactions: Flow<List<TransactionRecord>> = transactionDao.getPendingTransactions()
    val adminConfig: Flow<AdminConfig?> = adminDao.getAdminConfig()

    // Live dynamic leaderboard state
    private val _leaderboardState = MutableStateFlow<List<LeaderboardPlayer>>(getInitialLeaderboard())
    /**
     * Read-only view of the simulated board. Only the init loop writes the backing flow, and each
     * write is a new list whose ranks run 1 to n in descending order of wonAmount.
     */
    val leaderboardState: StateFlow<List<LeaderboardPlayer>> = _leaderboardState.asStateFlow()

    // Dynamic live broadcast winning ticker message
    private val _liveWinningTicker = MutableStateFlow("🎉 তানভীর_বক্সার ৳৫৫০ জিতেছেন (৪ জন প্লেয়ার মাস্টার ম্যাচ) • কিছুক্ষণ আগে")
    /**
     * Starts with a fixed message and is replaced on every loop pass by text built from random
     * picks, independent of the leaderboard winner chosen in the same pass.
     */
    val liveWinningTicker: StateFlow<String> = _liveWinningTicker.asStateFlow()

    /**
     * The launched job is not stored and the loop never exits, so nothing in this class stops it;
     * every repository constructed starts one more such loop on Dispatchers.Default.
     */
    init {
        // Start live simulation in memory
        CoroutineScope(Dispatchers.Default).launch {
            // This pool is used only for ticker text; leaderboard entries come from
            // getInitialLeaderboard, so editing one list does not change the other.
            val tickerNames = listOf("সাকিব_৭৫", "রাকিব_লুডো_কিং", "তানভীর_বক্সার", "সুমাইয়া_কুইন", "মিজানুর_০৭", "ফরহাদ_লুডো_বস", "আরিফ_ডিকে", "জাহিদ_প্রো", "হাসান_রয়্যাল", "রুবেল_কিং", "নাইম_স্পিডার", "শফিক_মাষ্টার", "সোহেল_বিডি", "মারুফ_গোল্ডেন")
            
            while (true) {
                delay(4500) // simulate live win every 4.5 seconds
                
                // Update leaderboard players wins randomly
                val updated = _leaderboardState.value.toMutableList()
                // The list always holds the fourteen seeded entries because the loop only replaces
                // entries and never removes any, so nextInt never receives a zero bound.
                val winnerIndex = Random.nextInt(updated.size)
                val winAmount = Random.nextInt(5, 30) * 10.0 // random win from ৳50 to ৳290
                val winner = updated[winnerIndex]
                // Example: an entry at wonAmount 26400.0 and matches 138 that draws 17 becomes
                // 26570.0 and 139. Its old rank stays until the re-rank below.
                updated[winnerIndex] = winner.copy(
                    wonAmount = winner.wonAmount + winAmount,
                    matches = winner.matches + 1
                )
                
                // Recompute ranking
                updated.sortByDescending { it.wonAmount }
                // sortByDescending is stable, so entries with equal wonAmount keep their previous
                // order. Ranks are then rewritten as position plus one, giving 1 through 14 with
                // no gaps or repeats.
                _leaderboardState.value = updated.mapIndexed { index, player ->
                    player.copy(rank = index + 1)
                }

                // Set a beautiful real-time phrase into winning ticker
                val randomName = tickerNames.random()
                // The prize is drawn from this list separately from winAmount above, so the ticker
                // amount and the leaderboard gain in the same pass generally differ.
                val randomPrize = listOf(50, 70, 90, 130, 185, 280, 370, 550, 850).random()
                val randomType = listOf("২ জন কুইক", "৪ জন টুর্নামেন্ট", "৩ জন ট্রায়াঙ্গেল").random()
                // A StateFlow does not emit a value equal to its current one, so if the random
                // picks repeat the previous text exactly, collectors see no update.
                _liveWinningTicker.value = "🔥 $randomName ৳$randomPrize জিতেছেন ($randomType ম্যাচ) • মাত্র কয়েক সেকেন্ড আগে"
            }
        }
    }

    /**
     * Builds a fresh list of fourteen fixed entries. It is called once, to seed _leaderboardState,
     * and after that the loop changes only rank, wonAmount and matches.
     */
    private fun getInitialLeaderboard(): List<LeaderboardPlayer> {
        return listOf(
            LeaderboardPlayer(1, "সাকিব_৭৫", 1, 48500.0, 78, 240, true),
            LeaderboardPlayer(2, "তানভীর_বক্সার", 2, 42300.0, 74, 215, true),
            LeaderboardPlayer(3, "রাকিব_লুডো_কিং", 3, 38900.0, 71, 198, true),
            LeaderboardPlayer(4, "সুমাইয়া_কুইন", 4, 34200.0, 68, 172),
            LeaderboardPlayer(5, "মিজানুর_০৭", 5, 29800.0, 66, 150),
            LeaderboardPlayer(6, "ফরহাদ_লুডো_বস", 6, 26400.0, 65, 138),
            LeaderboardPlayer(7, "আরিফ_ডিকে", 7, 23100.0, 64, 120),
            LeaderboardPlayer(8, "জাহিদ_প্রো", 8, 19500.0, 62, 105),
            LeaderboardPlayer(9, "হাসান_রয়্যাল", 9, 16800.0, 60, 92),
            LeaderboardPlayer(10, "রুবেল_কিং", 10, 14200.0, 59, 81),
            LeaderboardPlayer(11, "নাইম_স্পিডার", 11, 12300.0, 58, 70),
            LeaderboardPlayer(12, "শফিক_মাষ্টার", 12, 10900.0, 57, 65),
            LeaderboardPlayer(13, "সোহেল_বিডি", 13, 9400.0, 55, 54),
            LeaderboardPlayer(14, "মারুফ_গোল্ডেন", 14, 8200.0, 54, 48)
        )
    }

    /**
     * Streams whatever userDao emits for this id. getUserDirect below is the one-shot suspend
     * read, used here for the id collision checks and the password and referral lookups.
     */
    fun getUserStream(userId: String): Flow<UserAccount?> = userDao.getUserById(userId)

    suspend fun getUserDirect(userId: String): UserAccount? = userDao.getUserDirect(userId)

    fun searchUsers(query: String): Flow<List<UserAccount>> = userDao.searchUsers(query)

    // Authentication & Registration logic
    suspend fun loginWithGoogle(email: String, displayName: String, deviceId: String): Pair<UserAccount, String> {
        // The email alone decides whether this call registers or logs in; displayName is used only
        // when a new account is created.
        val existingUser = userDao.getUserByEmail(email)
        // UUID text begins with eight hex digits and a hyphen, so twelve characters give a token
        // shaped like GOOGLE_SESS_1a2b3c4d-5e6.
        val newSessionToken = "GOOGLE_SESS_" + UUID.randomUUID().toString().take(12)
        
        if (existingUser == null) {
            // Register brand new Google account, under an id that no account holds yet
            var randomUid = "SL-" + Random.nextInt(10000, 99999)
            // nextInt excludes its upper bound, so ids run from SL-10000 to SL-99998. The loop
            // redraws until no stored user has the id; nothing reserves that id between the check
            // and the insert.
            while (userDao.getUserDirect(randomUid) != null) randomUid = "SL-" + Random.nextInt(10000, 99999)
            val newUser = UserAccount(
                userId = randomUid,
                userName = displayName.ifBlank { "Ludo Player" },
                userPhone = "",
                userEmail = email,
                password = "", // Google users do not use passwords
                balance = 0.0, // Start with 0 balance
                totalWinnings = 0.0,
                matchesPlayed = 0,
                matchesWon = 0,
                activeDeviceId = deviceId,
                sessionToken = newSessionToken,
                authProvider = "GOOGLE"
            )
            // The new account is stored with its token and device already set, so this path needs
            // no separate updateSessionToken call.
            userDao.insertOrUpdateUser(newUser)
            return Pair(newUser, newSessionToken)
        } else {
            // A banned account gets no new session; the caller refuses it
            if (existingUser.isBanned) return Pair(existingUser, "")
            // Login via Google, update session token (this registers a new device login)
            userDao.updateSessionToken(existingUser.userId, newSessionToken, deviceId)
            // updateSessionToken only writes to storage, so the returned object is a local copy
            // with the same two fields changed, not a fresh read.
            val refreshedUser = existingUser.copy(activeDeviceId = deviceId, sessionToken = newSessionToken)
            return Pair(refreshedUser, newSessionToken)
        }
    }

    suspend fun loginWithPhone(phone: String, pass: String, deviceId: String): Result<Pair<UserAccount, String>> {
        val user = userDao.getUserByPhone(phone)
        if (user == null) {
            return Result.failure(Exception("এই ফোন নম্বরে কোনো একাউন্ট পাওয়া যায়নি! দয়া করে রেজিস্ট্রেশন করুন।"))
        }
        // A blank stored password, as on accounts created by loginWithGoogle, always fails here.
        // The ban is checked only after the password matches, so a wrong password on a banned
        // account gets the password message.
        if (user.password.isBlank() || !passwordMatches(pass, user.password)) {
            return Result.failure(Exception("ভুল পাসওয়ার্ড! সঠিক পাসওয়ার্ড দিয়ে চেষ্টা করুন।"))
        }
        if (user.isBanned) {
            return Result.failure(Exception("আপনার একাউন্টটি সাময়িকভাবে ব্যান করা হয়েছে। সাপোর্টে যোগাযোগ করুন।"))
        }

        // Storing this token and device replaces the earlier ones, so any token handed out before
        // for this user no longer matches the stored value.
        val newSessionToken = "PHONE_SESS_" + UUID.randomUUID().toString().take(12)
        userDao.updateSessionToken(user.userId, newSessionToken, deviceId)
        val refreshedUser = user.copy(activeDeviceId = deviceId, sessionToken = newSessionToken)
        return Result.success(Pair(refreshedUser, newSessionToken))
    }

    suspend fun registerWithPhone(name: String, phone: String, pass: String, deviceId: String): Result<Pair<UserAccount, String>> {
        val existingUser = userDao.getUserByPhone(phone)
        // Only the phone number is checked for uniqueness; the email built below from the phone is
        // not looked up.
        if (existingUser != null) {
            return Result.failure(Exception("এই ফোন নম্বরে ইতিমধ্যে একাউন্ট রয়েছে! দয়া করে লগইন করুন।"))
        }

        var randomUid = "SL-" + Random.nextInt(10000, 99999)
        while (userDao.getUserDirect(randomUid) != null) randomUid = "SL-" + Random.nextInt(10000, 99999)
        val newSessionToken = "PHONE_SESS_" + UUID.randomUUID().toString().take(12)
        // Example: uid SL-48213 with a blank name gets userName "User 8213". Only the hash of pass
        // is stored, and loginWithPhone and changePassword later check against it with
        // passwordMatches.
        val newUser = UserAccount(
            userId = randomUid,
            userName = name.ifBlank { "User ${randomUid.takeLast(4)}" },
            userPhone = phone,
            userEmail = "$phone@users.example",
            password = hashPassword(pass),
            balance = 0.0, // Start with 0 balance
            totalWinnings = 0.0,
            matchesPlayed = 0,
            matchesWon = 0,
            activeDeviceId = deviceId,
            sessionToken = newSessionToken,
            authProvider = "PHONE"
        )
        userDao.insertOrUpdateUser(newUser)
        return Result.success(Pair(newUser, newSessionToken))
    }

    // Device login simulator (updates session token to simulate new device login)
    suspend fun simulateSecondDeviceLogin(userId: String, newDeviceId: String = "Device_Phone_2"): String {
        // Writes a new token and device id without checking any credential, so the token returned
        // by the previous login stops matching the stored one.
        val newSessionToken = "2ND_DEVICE_SESS_" + UUID.randomUUID().toString().take(12)
        userDao.updateSessionToken(userId, newSessionToken, newDeviceId)
        return newSessionToken
    }

    suspend fun changePassword(userId: String, oldPass: String, newPass: String): Result<Boolean> {
        val user = userDao.getUserDirect(userId) ?: return Result.failure(Exception("User not found"))
        // A blank stored password skips the old-password check. For a Google-created account, any
        // oldPass is therefore accepted, and this call sets its first password.
        if (user.password.isNotBlank() && !passwordMatches(oldPass, user.password)) {
            return Result.failure(Exception("পুরাতন পাসওয়ার্ড সঠিক নয়!"))
        }
        userDao.updatePassword(userId, hashPassword(newPass))
        return Result.success(true)
    }

    // Admin management workflows
    suspend fun setBanStatus(userId: String, isBanned: Boolean) {
        userDao.updateBanStatus(userId, isBanned)
    }

    suspend fun adjustUserBalance(userId: String, newBalance: Double, reason: String) {
        // Sets the balance to newBalance outright rather than adding to it.
        userDao.updateBalance(userId, newBalance)
        // Add admin adjustment transaction history entry
        val adjTransaction = TransactionRecord(
            userId = userId,
            type = "ADMIN_ADJUST",
            method = "Admin Panel",
            amount = newBalance,
            trxId = "ADJ_" + System.currentTimeMillis().toString().takeLast(6),
            senderNumber = "SL Admin",
            status = "APPROVED",
            timestamp = System.currentTimeMillis(),
            note = "অ্যাডমিন ব্যালেন্স সমন্বয়: $reason"
        )
        // The record's amount is the new balance, not the change: moving a balance from 120.0 to
        // 200.0 logs 200.0. Its trxId uses the last six digits of the clock, so records built in
        // the same millisecond share one.
        transactionDao.insertTransaction(adjTransaction)
    }

    suspend fun updateAppStatus(isAppOpen: Boolean, maintenanceNotice: String) {
        // Every admin field setter here follows this read-copy-write pattern. A missing config is
        // replaced by a default AdminConfig, and only the named fields change, so other stored
        // settings carry over.
        val config = adminDao.getAdminConfigDirect() ?: AdminConfig()
        adminDao.updateAdminConfig(config.copy(isAppOpen = isAppOpen, maintenanceNotice = maintenanceNotice))
    }

    suspend fun broadcastNotice(notice: String) {
        val config = adminDao.getAdminConfigDirect() ?: AdminConfig()
        adminDao.updateAdminConfig(config.copy(globalBroadcastNotice = notice))
    }

    suspend fun updateTelegramHelpline(link: String, username: String) {
        val config = adminDao.getAdminConfigDirect() ?: AdminConfig()
        adminDao.updateAdminConfig(config.copy(telegramSupportLink = link, telegramSupportUsername = username))
    }

    // Tournament/Matches handling
    fun getTournamentMatches(mode: GameMode): List<TournamentMatch> {
        // Returns a new list on every call. Each id joins the mode prefix with the third value, so
        // "2p_50" carries 50.0. Only FOUR_PLAYER entries have a nonzero fifth value; the other
        // modes pass 0.0 there.
        return when (mode) {
            GameMode.TWO_PLAYER -> listOf(
                TournamentMatch("2p_30", GameMode.TWO_PLAYER, 30.0, 50.0, 0.0, title = "স্টার্টার ডুয়েট", tag = "LOW COST", isHot = true),
                TournamentMatch("2p_40", GameMode.TWO_PLAYER, 40.0, 70.0, 0.0, title = "কুইক চ্যালেঞ্জ", tag = "POPULAR"),
                TournamentMatch("2p_50", GameMode.TWO_PLAYER, 50.0, 90.0, 0.0, title = "ক্লাসিক ব্যাটল", tag = "HOT", isHot = true),
                TournamentMatch("2p_70", GameMode.TWO_PLAYER, 70.0, 130.0, 0.0, title = "সুপার ডুয়েল", tag = "RECOMMENDED"),
                TournamentMatch("2p_100", GameMode.TWO_PLAYER, 100.0, 185.0, 0.0, title = "প্রো ফাইট", tag = "HIGH REWARD"),
                TournamentMatch("2p_150", GameMode.TWO_PLAYER, 150.0, 280.0, 0.0, title = "চ্যাম্পিয়ন শোডাউন", tag = "MEGA"),
                TournamentMatch("2p_200", GameMode.TWO_PLAYER, 200.0, 370.0, 0.0, title = "রয়্যাল এরিনা", tag = "VIP"),
                TournamentMatch("2p_250", GameMode.TWO_PLAYER, 250.0, 460.0, 0.0, title = "গোল্ডেন কাপ", tag = "PREMIUM"),
                TournamentMatch("2p_300", GameMode.TWO_PLAYER, 300.0, 550.0, 0.0, title = "গ্র্যান্ড মাস্টার ১ বনাম ১", tag = "JACKPOT", isHot = true)
            )
            GameMode.THREE_PLAYER -> listOf(
                TournamentMatch("3p_30", GameMode.THREE_PLAYER, 30.0, 75.0, 0.0, title = "ট্রায়াঙ্গেল স্টার্টার", tag = "LOW COST"),
                TournamentMatch("3p_50", GameMode.THREE_PLAYER, 50.0, 130.0, 0.0, title = "ট্রিপল থ্রেট", tag = "HOT", isHot = true),
                TournamentMatch("3p_80", GameMode.THREE_PLAYER, 80.0, 215.0, 0.0, title = "থ্রি স্টার চ্যালেঞ্জ", tag = "POPULAR"),
                TournamentMatch("3p_100", GameMode.THREE_PLAYER, 100.0, 270.0, 0.0, title = "ট্রিপল মাস্টার", tag = "HIGH REWARD"),
                TournamentMatch("3p_150", GameMode.THREE_PLAYER, 150.0, 410.0, 0.0, title = "৩ প্লেয়ার রয়্যাল", tag = "MEGA"),
                TournamentMatch("3p_200", GameMode.THREE_PLAYER, 200.0, 550.0, 0.0, title = "গোল্ডেন ট্রায়াঙ্গেল", tag = "VIP"),
                TournamentMatch("3p_300", GameMode.THREE_PLAYER, 300.0, 820.0, 0.0, title = "৩ প্লেয়ার গ্র্যান্ড ফিনালে", tag = "JACKPOT", isHot = true)
            )
            GameMode.FOUR_PLAYER -> listOf(
                TournamentMatch("4p_30", GameMode.FOUR_PLAYER, 30.0, 80.0, 30.0, "৪ প্লেয়ার স্টার্টার", tag = "POPULAR", isHot = true),
                TournamentMatch("4p_40", GameMode.FOUR_PLAYER, 40.0, 110.0, 40.0, "স্কোয়াড র‍্যাপাক", tag = "LOW COST"),
                TournamentMatch("4p_50", GameMode.FOUR_PLAYER, 50.0, 140.0, 45.0, "ক্লাসিক ৪ বোর্ড", tag = "HOT", isHot = true),
                TournamentMatch("4p_70", GameMode.FOUR_PLAYER, 70.0, 195.0, 65.0, "৪ প্লেয়ার কাপ", tag = "RECOMMENDED"),
                TournamentMatch("4p_100", GameMode.FOUR_PLAYER, 100.0, 280.0, 90.0, "মেগা টুর্নামেন্ট", tag = "HIGH REWARD"),
                TournamentMatch("4p_150", GameMode.FOUR_PLAYER, 150.0, 420.0, 140.0, "চ্যাম্পিয়নশিপ এরিনা", tag = "MEGA"),
                TournamentMatch("4p_200", GameMode.FOUR_PLAYER, 200.0, 570.0, 180.0, "রয়্যাল ৪ প্লেয়ার গ্র্যান্ড", tag = "VIP"),
                TournamentMatch("4p_250", GameMode.FOUR_PLAYER, 250.0, 710.0, 230.0, "গোল্ডেন এরিনা কাপ", tag = "PREMIUM"),
                TournamentMatch("4p_300", GameMode.FOUR_PLAYER, 300.0, 850.0, 270.0, "গ্র্যান্ড মাস্টার ৪ টুর্নামেন্ট", tag = "JACKPOT", isHot = true)
            )
        }
    }

    /**
     * The whole charge depends on the row count from deductBalance. When it reports zero, nothing
     * is recorded and the method returns false.
     */
    suspend fun deductMatchEntryFee(userId: String, amount: Double): Boolean {
        // Try to deduct amount from userDao directly
        val affectedRows = userDao.deductBalance(userId, amount)
        if (affectedRows > 0) {
            val trx = TransactionRecord(
                userId = userId,
                type = "ENTRY_FEE",
                method = "Tournament Pool",
                amount = amount,
                trxId = "ENTRY_" + System.currentTimeMillis().toString().takeLast(6),
                senderNumber = "User",
                status = "APPROVED",
                timestamp = System.currentTimeMillis(),
                note = "ম্যাচ এন্ট্রি ফি পরিশোধ"
            )
            transactionDao.insertTransaction(trx)
            // Runs only after a successful deduction, so a refused fee never counts as a played
            // match.
            userDao.recordMatchPlayed(userId)
            return true
        }
        return false
    }

    suspend fun awardMatchWinning(userId: String, prizeAmount: Double, matchTitle: String) {
        // Three separate writes: balance, win statistics, then the WINNING record. No result from
        // the two updates is checked, so the record is inserted whatever they did.
        userDao.addBalance(userId, prizeAmount)
        userDao.recordWin(userId, prizeAmount)
        
        val trx = TransactionRecord(
            userId = userId,
            type = "WINNING",
            method = "Tournament Prize",
            amount = prizeAmount,
            trxId = "WIN_" + System.currentTimeMillis().toString().takeLast(6),
            senderNumber = "SL Ludo Official",
            status = "APPROVED",
            timestamp = System.currentTimeMillis(),
            note = "$matchTitle ম্যাচ বিজয়ী পুরস্কার লাভ"
        )
        transactionDao.insertTransaction(trx)
    }

    // Transaction procedures
    suspend fun submitDepositRequest(userId: String, method: String, amount: Double, senderNumber: String, bankName: String = "", screenshotNote: String = ""): Long {
        // Only the note text depends on method. "Bangla QR" includes the bank name when one is
        // given and shows only the sender otherwise. Any method other than the two named ones,
        // including a misspelled one, falls to the last branch.
        val details = when {
            method == "Bangla QR" && bankName.isNotBlank() -> "বাংলা কিউআর ($bankName - $senderNumber)"
            method == "Bangla QR" -> "বাংলা কিউআর ($senderNumber)"
            method == "bKash" -> "বিকাশ মার্চেন্ট পেমেন্ট ($senderNumber)"
            else -> "নগদ পার্সোনাল সেন্ড মানি ($senderNumber)"
        }
        // The balance is not touched here. The record waits as PENDING with an empty trxId until
        // approveTransaction credits it.
        val trx = TransactionRecord(
            userId = userId,
            type = "DEPOSIT",
            method = method,
            amount = amount,
            trxId = "",
            senderNumber = senderNumber,
            bankName = bankName,
            status = "PENDING",
            screenshotNote = screenshotNote,
            timestamp = System.currentTimeMillis(),
            note = details
        )
        // Returns whatever insertTransaction yields for the new record.
        return transactionDao.insertTransaction(trx)
    }

    suspend fun submitWithdrawalRequest(userId: String, method: String, amount: Double, recipientNumber: String): Boolean {
        // The money leaves the balance before any admin decision. Approval later only changes the
        // status, and rejectTransaction adds the amount back.
        val affectedRows = userDao.deductBalance(userId, amount)
        if (affectedRows > 0) {
            val trx = TransactionRecord(
                userId = userId,
                type = "WITHDRAW",
                method = method,
                amount = amount,
                trxId = "WD_" + System.currentTimeMillis().toString().takeLast(6),
                senderNumber = recipientNumber,
                status = "PENDING",
                timestamp = System.currentTimeMillis(),
                note = "$method নম্বরে ($recipientNumber) টাকা উত্তোলন রিকোয়েস্ট"
            )
            transactionDao.insertTransaction(trx)
            return true
        }
        return false
    }

    suspend fun applyReferralCode(userId: String, code: String): Result<String> {
        // Trimming and upper-casing make " sl-12345 " and "SL-12345" the same code, both for the
        // self check and for the lookup below.
        val cleanCode = code.trim().uppercase()
        
        // 1. Prevent self-referral
        if (cleanCode == userId.uppercase()) {
            return Result.failure(Exception("❌ আপনি নিজের রেফার কোড নিজে ব্যবহার করতে পারবেন না!"))
        }
        
        // 2. Fetch current user
        val currentUser = userDao.getUserDirect(userId) ?: return Result.failure(Exception("ইউজার পাওয়া যায়নি"))
        
        // 3. Prevent double application
        if (currentUser.referredBy.isNotBlank()) {
            // Once referredBy is set, this always refuses, so an account can take a code only
            // once. Every check returns before any write.
            return Result.failure(Exception("⚠️ আপনি ইতিমধ্যে '${currentUser.referredBy}' রেফার কোড ব্যবহার করেছেন!"))
        }
        
        // 4. Fetch the parent referral user
        val parentUser = userDao.getUserByReferralCode(cleanCode)
            ?: return Result.failure(Exception("❌ এই রেফার কোডটি সঠিক নয়! দয়া করে সঠিক কোড দিন।"))
        
        // 5. Store referredBy in current user record
        userDao.applyReferralCode(userId, cleanCode)
        
        // No balance moves here. Both rewards are paid in approveTransaction, when this user's
        // first approved deposit is at least 100.
        return Result.success("✅ রেফার কোড '$cleanCode' সফলভাবে যুক্ত হয়েছে! ১০০৳+ ডিপোজিটে উভয়ই ৫০৳ বোনাস পাবেন।")
    }

    /**
     * type, userId and amount come from the passed record, not from the stored row for id, so the
     * caller must pass the record that id refers to.
     */
    suspend fun approveTransaction(id: Long, transaction: TransactionRecord) {
        // Only a PENDING row changes, so a second approval credits nothing
        if (transactionDao.updateTransactionStatus(id, "APPROVED") == 0) return
        // Only deposits change balances on approval. A withdrawal was already deducted when
        // requested, so approving it only changes its status.
        if (transaction.type == "DEPOSIT") {
            // Check if it's the very first approved deposit of the user
            val prevApprovedCount = transactionDao.getApprovedDepositsCount(transaction.userId)
            val isFirstDeposit = prevApprovedCount <= 1 // It should be 1 since we just updated the status
            
            var totalToAdd = transaction.amount
            
            // Give 50% Bonus on First Deposit if amount >= 100 taka
            if (isFirstDeposit && transaction.amount >= 100.0) {
                // Example: a first approved deposit of 200.0 gives a 100.0 bonus, so 300.0 is
                // credited, and a referrer gets 100.0 too. A first deposit of 99.0 gets no bonus,
                // and a later deposit of 100.0 gets none either because it is no longer the first.
                val bonusAmount = transaction.amount * 0.50 // 50% Bonus
                totalToAdd += bonusAmount
                
                // Save a "BONUS" transaction record
                val bonusTx = TransactionRecord(
                    userId = transaction.userId,
                    type = "BONUS",
                    method = "First Deposit 50% Bonus",
                    amount = bonusAmount,
                    trxId = "BONUS_" + System.currentTimeMillis().toString().takeLast(6),
                    senderNumber = "SL Ludo Official",
                    status = "APPROVED",
                    timestamp = System.currentTimeMillis(),
                    note = "১০০৳+ প্রথম ডিপোজিটে ৫০% ক্যাশ বোনাস (+৳$bonusAmount)"
                )
                transactionDao.insertTransaction(bonusTx)

                // Determine if the user was referred by someone to give 50% reward to the referrer
                val targetUser = userDao.getUserDirect(transaction.userId)
                // The referral reward sits inside the bonus branch, so it is paid only when the
                // depositor's own first-deposit bonus is paid.
                if (targetUser != null && targetUser.referredBy.isNotBlank()) {
                    // referredBy holds the code saved by applyReferralCode, so the referrer is
                    // found by code, not by user id.
                    val referrer = userDao.getUserByReferralCode(targetUser.referredBy)
                    if (referrer != null) {
                        // Credit 50% bonus to the referring account directly
                        userDao.creditReferralReward(referrer.userId, bonusAmount)
                        
                        // Log a "BONUS" transaction for the Referrer
                        val refBonusTx = TransactionRecord(
                            userId = referrer.userId,
                            type = "BONUS",
                            method = "Referral 50% Reward",
                            amount = bonusAmount,
                            trxId = "REF_" + System.currentTimeMillis().toString().takeLast(6),
                            senderNumber = "SL Referral System",
                            status = "APPROVED",
                            timestamp = System.currentTimeMillis(),
                            note = "রেফারেল পুরস্কার: বন্ধু (${targetUser.userName}) ১০০৳+ ডিপোজিট করায় ৫০% বোনাস (+৳$bonusAmount)"
                        )
                        transactionDao.insertTransaction(refBonusTx)
                    }
                }
            }
            // The depositor is credited once, at the end, with the deposit plus any bonus; the
            // referrer was already credited through creditReferralReward.
            userDao.addBalance(transaction.userId, totalToAdd)
        }
    }

    suspend fun rejectTransaction(id: Long, transaction: TransactionRecord) {
        // Only a PENDING row changes, so an approved or rejected withdrawal is not refunded again
        if (transactionDao.updateTransactionStatus(id, "REJECTED") == 0) return
        // Only withdrawals are refunded. Rejecting a deposit just marks it REJECTED, because its
        // amount was never added.
        if (transaction.type == "WITHDRAW") {
            // Refund the deducted balance
            userDao.addBalance(transaction.userId, transaction.amount)
        }
    }

    // Admin Config modifications
    suspend fun updateAdminConfig(config: AdminConfig) {
        // Replaces the whole config with the one given, unlike the field setters that copy the
        // stored config first.
        adminDao.updateAdminConfig(config)
    }

    suspend fun updateHowToPlayVideoUrl(url: String) {
        val config = adminDao.getAdminConfigDirect() ?: AdminConfig()
        adminDao.updateAdminConfig(config.copy(howToPlayVideoUrl = url))
    }

    suspend fun updateAppDownloadUrl(url: String) {
        val config = adminDao.getAdminConfigDirect() ?: AdminConfig()
        adminDao.updateAdminConfig(config.copy(appDownloadUrl = url))
    }

    suspend fun addTestBonus(userId: String, amount: Double) {
        // Adds to the balance without writing any transaction record, so this credit never appears
        // in allTransactions.
        userDao.addBalance(userId, amount)
    }
}
