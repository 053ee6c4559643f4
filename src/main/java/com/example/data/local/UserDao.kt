package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.example.data.model.UserAccount

import kotlinx.coroutines.flow.Flow

/**
 * Every update here is keyed on userId. A userId with no row matches nothing, and the call returns
 * without error.
 */
@Dao
interface UserDao {
    // Profile lookup by userId
    @Query("SELECT * FROM user_accounts WHERE userId = :userId LIMIT 1")
    fun getUserById(userId: String): Flow<UserAccount?>

    /**
     * This is a one-shot read, unlike getUserById, which keeps emitting as the table changes.
     */
    @Query("SELECT * FROM user_accounts WHERE userId = :userId LIMIT 1")
    suspend fun getUserDirect(userId: String): UserAccount?

    // All player profiles, newest first
    @Query("SELECT * FROM user_accounts ORDER BY createdAt DESC")
    fun getAllUsers(): Flow<List<UserAccount>>

    // Match win: credit balance and earnings, bump win and match counters
    @Query("UPDATE user_accounts SET balance = balance + :amount, totalEarningsBdt = totalEarningsBdt + :amount, totalWins = totalWins + 1, totalMatches = totalMatches + 1 WHERE userId = :userId")
    suspend fun recordWin(userId: String, amount: Double)

    /**
     * Only totalMatches goes up. Balance and totalWins stay as they are, unlike recordWin.
     */
    @Query("UPDATE user_accounts SET totalMatches = totalMatches + 1 WHERE userId = :userId")
    suspend fun recordMatchPlayed(userId: String)

    // Balance Control & Entry Deductions
    @Query("UPDATE user_accounts SET balance = balance + :amount WHERE userId = :userId")
    suspend fun addBalance(userId: String, amount: Double)

    /**
     * The amount is deducted only if the balance covers it, and the call returns the number of
     * rows changed. For example, a balance of 50 with an amount of 80 returns 0 and leaves 50,
     * while an amount of 50 returns 1 and leaves 0. A missing userId also returns 0.
     */
    @Query("UPDATE user_accounts SET balance = balance - :amount WHERE userId = :userId AND balance >= :amount")
    suspend fun deductBalance(userId: String, amount: Double): Int

    // Update Balance Explicitly
    @Query("UPDATE user_accounts SET balance = :balance WHERE userId = :userId")
    suspend fun updateBalance(userId: String, balance: Double)

    // Sign in / update session tokens
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdateUser(user: UserAccount)

    /**
     * This only updates an existing row and never inserts one.
     */
    @Query("UPDATE user_accounts SET sessionToken = :sessionToken, deviceId = :deviceId WHERE userId = :userId")
    suspend fun updateSessionToken(userId: String, sessionToken: String, deviceId: String)

    /**
     * The query does not fix which row is returned if several rows share a phone number.
     */
    @Query("SELECT * FROM user_accounts WHERE phoneNumber = :phone LIMIT 1")
    suspend fun getUserByPhone(phone: String): UserAccount?

    @Query("SELECT * FROM user_accounts WHERE email = :email LIMIT 1")
    suspend fun getUserByEmail(email: String): UserAccount?

    @Query("UPDATE user_accounts SET isBanned = :isBanned WHERE userId = :userId")
    suspend fun updateBanStatus(userId: String, isBanned: Boolean)

    /**
     * The value is stored exactly as passed in.
     */
    @Query("UPDATE user_accounts SET password = :password WHERE userId = :userId")
    suspend fun updatePassword(userId: String, password: String)

    // Referral lookup, apply and bonus credit
    @Query("SELECT * FROM user_accounts WHERE referralCode = :code LIMIT 1")
    suspend fun getUserByReferralCode(code: String): UserAccount?

    @Query("UPDATE user_accounts SET isReferred = 1, referredBy = :referralCode WHERE userId = :userId")
    suspend fun applyReferralCode(userId: String, referralCode: String)

    /**
     * Like addBalance, the bonus is added with no check on its sign or size.
     */
    @Query("UPDATE user_accounts SET balance = balance + :bonus WHERE userId = :userId")
    suspend fun creditReferralReward(userId: String, bonus: Double)

    // Search by username, email, phone number or referral code
    @Query("SELECT * FROM user_accounts WHERE username LIKE :query OR email LIKE :query OR phoneNumber LIKE :query OR referralCode LIKE :query ORDER BY createdAt DESC")
    fun searchUsers(query: String): Flow<List<UserAccount>>
}
