package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.example.data.model.UserWallet

import kotlinx.coroutines.flow.Flow

/**
 * All queries address the single row with id 1.
 */
@Dao
interface WalletDao {
    /**
     * Emits null until a wallet with id 1 has been inserted.
     */
    @Query("SELECT * FROM user_wallet WHERE id = 1 LIMIT 1")
    fun getUserWallet(): Flow<UserWallet?>

    /**
     * This is a one-shot read, and it returns null when row 1 does not exist.
     */
    @Query("SELECT * FROM user_wallet WHERE id = 1 LIMIT 1")
    suspend fun getWalletDirect(): UserWallet?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdateWallet(wallet: UserWallet)

    // Direct numeric updates without loading the full record
    @Query("UPDATE user_wallet SET balance = balance + :amount WHERE id = 1")
    suspend fun addBalance(amount: Double)

    /**
     * The `>=` check allows an exact payoff, so a balance of 30 with an amount of 30 leaves 0. A
     * missing row also returns 0.
     */
    @Query("UPDATE user_wallet SET balance = balance - :amount WHERE id = 1 AND balance >= :amount")
    suspend fun deductBalance(amount: Double): Int // Return 1 if success, 0 if insufficient balance

    /**
     * Unlike UserDao.recordWin, this touches only totalEarningsBdt and leaves balance and
     * totalMatches unchanged.
     */
    @Query("UPDATE user_wallet SET totalEarningsBdt = totalEarningsBdt + :amount WHERE id = 1")
    suspend fun recordWin(amount: Double)

    /**
     * If row 1 does not exist, the update matches nothing and the counter change is lost silently.
     */
    @Query("UPDATE user_wallet SET totalMatches = totalMatches + 1 WHERE id = 1")
    suspend fun recordMatchPlayed()
}
