package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.example.data.model.UserWallet

import kotlinx.coroutines.flow.Flow

/**
 * All queries address the single row whose userId is 'SL-10842'.
 */
@Dao
interface WalletDao {
    /**
     * Emits null until the wallet of 'SL-10842' has been inserted.
     */
    @Query("SELECT * FROM user_wallet WHERE userId = 'SL-10842' LIMIT 1")
    fun getUserWallet(): Flow<UserWallet?>

    /**
     * This is a one-shot read, and it returns null when the row does not exist.
     */
    @Query("SELECT * FROM user_wallet WHERE userId = 'SL-10842' LIMIT 1")
    suspend fun getWalletDirect(): UserWallet?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdateWallet(wallet: UserWallet)

    // Direct numeric updates without loading the full record
    @Query("UPDATE user_wallet SET balance = balance + :amount WHERE userId = 'SL-10842'")
    suspend fun addBalance(amount: Double)

    /**
     * The `>=` check allows an exact payoff, so a balance of 30 with an amount of 30 leaves 0. A
     * missing row also returns 0.
     */
    @Query("UPDATE user_wallet SET balance = balance - :amount WHERE userId = 'SL-10842' AND balance >= :amount")
    suspend fun deductBalance(amount: Double): Int // Return 1 if success, 0 if insufficient balance

    /**
     * Unlike UserDao.recordWin, this touches only totalWinnings and matchesWon and leaves balance
     * and matchesPlayed unchanged.
     */
    @Query("UPDATE user_wallet SET totalWinnings = totalWinnings + :amount, matchesWon = matchesWon + 1 WHERE userId = 'SL-10842'")
    suspend fun recordWin(amount: Double)

    /**
     * If the row does not exist, the update matches nothing and the counter change is lost silently.
     */
    @Query("UPDATE user_wallet SET matchesPlayed = matchesPlayed + 1 WHERE userId = 'SL-10842'")
    suspend fun recordMatchPlayed()
}
