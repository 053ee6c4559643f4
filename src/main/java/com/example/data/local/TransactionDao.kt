package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.example.data.model.TransactionRecord
import kotlinx.coroutines.flow.Flow

@Dao
interface TransactionDao {
    /**
     * Returns the generated row id. A record whose nonzero id already exists aborts the insert.
     */
    @Insert
    suspend fun insertTransaction(transaction: TransactionRecord): Long

    /**
     * Only a PENDING row changes. Returns the number of rows changed: 0 for an unknown id or a
     * row that is no longer PENDING.
     */
    @Query("UPDATE transactions SET status = :status WHERE id = :id AND status = 'PENDING'")
    suspend fun updateTransactionStatus(id: Long, status: String): Int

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
