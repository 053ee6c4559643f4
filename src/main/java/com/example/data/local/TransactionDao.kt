package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.example.data.model.TransactionRecord
import kotlinx.coroutines.flow.Flow

@Dao
interface TransactionDao {
    /**
     * Returns the generated row id. The record's own id is replaced unless it is set.
     */
    @Insert
    suspend fun insertTransaction(transaction: TransactionRecord): Long

    /**
     * An unknown id updates zero rows without error.
     */
    @Query("UPDATE transactions SET status = :status WHERE id = :id")
    suspend fun updateTransactionStatus(id: Long, status: String)

    @Query("DELETE FROM transactions WHERE id = :id")
    suspend fun deleteTransaction(id: Long)

    @Query("SELECT * FROM transactions WHERE userId = :userId ORDER BY timestamp DESC")
    fun getUserTransactions(userId: String): Flow<List<TransactionRecord>>

    @Query("SELECT * FROM transactions ORDER BY timestamp DESC")
    fun getAllTransactions(): Flow<List<TransactionRecord>>

    /**
     * The match on 'PENDING' is case-sensitive, so writers must use exactly this literal.
     */
    @Query("SELECT * FROM transactions WHERE status = 'PENDING' ORDER BY timestamp DESC")
    fun getPendingTransactions(): Flow<List<TransactionRecord>>

    /**
     * 'DEPOSIT' and 'APPROVED' must match stored values exactly. With no matches the count is 0.
     */
    @Query("SELECT COUNT(*) FROM transactions WHERE userId = :userId AND type = 'DEPOSIT' AND status = 'APPROVED'")
    suspend fun getApprovedDepositsCount(userId: String): Int
}
