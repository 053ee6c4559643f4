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
    @Query("SELECT * FROM users WHERE userId = :userId LIMIT 1")
    fun getUserById(userId: String): Flow<UserAccount?>

    /**
     * This is a one-shot read, unlike getUserById, which keeps emitting as the table changes.
     */
    @Query("SELECT * FROM users WHERE userId = :userId LIMIT 1")
    suspend fun getUserDirect(userId: String): UserAccount?

    // All player profiles, newest first
    @Query("SELECT * FROM users ORDER BY createdAt DESC")
    fun getAllUsers(): Flow<List<UserAccount>>

    // Match win: add to the winnings and bump the win counter; the prize itself goes through addBalance
    @Query("UPDATE users SET totalWinnings = totalWinnings + :amount, matchesWon = matchesWon + 1 WHERE userId = :userId")
    suspend fun recordWin(userId: String, amount: Double)

    /**
     * Only matchesPlayed goes up. Balance, totalWinnings and matchesWon stay as they are.
     */
    @Query("UPDATE users SET matchesPlayed = matchesPlayed + 1 WHERE userId = :userId")
    suspend fun recordMatchPlayed(userId: String)

    // Balance Control & Entry Deductions
    @Query("UPDATE users SET balance = balance + :amount WHERE userId = :userId")
    suspend fun addBalance(userId: String, amount: Double)

    /**
     * The amount is deducted only if the balance covers it, and the call returns the number of
     * rows changed. For example, a balance of 50 with an amount of 80 returns 0 and leaves 50,
     * while an amount of 50 returns 1 and leaves 0. A missing userId also returns 0.
     */
    @Query("UPDATE users SET balance = balance - :amount WHERE userId = :userId AND balance >= :amount")
    suspend fun deductBalance(userId: String, amount: Double): Int

    // Update Balance Explicitly
    @Query("UPDATE users SET balance = :balance WHERE userId = :userId")
    suspend fun updateBalance(userId: String, balance: Double)

    // Sign in / update session tokens
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdateUser(user: UserAccount)

    /**
     * This only updates an existing row and never inserts one.
     */
    @Query("UPDATE users SET sessionToken = :sessionToken, activeDeviceId = :deviceId WHERE userId = :userId")
    suspend fun updateSessionToken(userId: String, sessionToken: String, deviceId: String)

    /**
     * The query does not fix which row is returned if several rows share a phone number.
     */
    @Query("SELECT * FROM users WHERE userPhone = :phone LIMIT 1")
    suspend fun getUserByPhone(phone: String): UserAccount?

    @Query("SELECT * FROM users WHERE userEmail = :email LIMIT 1")
    suspend fun getUserByEmail(email: String): UserAccount?

    @Query("UPDATE users SET isBanned = :isBanned WHERE userId = :userId")
    suspend fun updateBanStatus(userId: String, isBanned: Boolean)

    /**
     * The value is stored exactly as passed in.
     */
    @Query("UPDATE users SET password = :password WHERE userId = :userId")
    suspend fun updatePassword(userId: String, password: String)

    // Referral lookup, apply and bonus credit
    @Query("SELECT * FROM users WHERE userId = :code LIMIT 1")
    suspend fun getUserByReferralCode(code: String): UserAccount?

    @Query("UPDATE users SET referredBy = :referralCode WHERE userId = :userId AND (referredBy IS NULL OR referredBy = '')")
    suspend fun applyReferralCode(userId: String, referralCode: String)

    /**
     * Like addBalance, the bonus is added with no check on its sign or size.
     */
    @Query("UPDATE users SET referralCount = referralCount + 1, referralEarnings = referralEarnings + :bonus, balance = balance + :bonus WHERE userId = :userId")
    suspend fun creditReferralReward(userId: String, bonus: Double)

    // Search by user id, name or phone number
    @Query("SELECT * FROM users WHERE userId LIKE '%' || :query || '%' OR userName LIKE '%' || :query || '%' OR userPhone LIKE '%' || :query || '%'")
    fun searchUsers(query: String): Flow<List<UserAccount>>
}
