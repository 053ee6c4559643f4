/*
 * Stores and reads payment transaction rows in the `transactions` table of a Room database,
 * turning each row into a TransactionRecord and back. Inserts go through one insert adapter built
 * in the constructor, which binds the record's twelve fields to the INSERT's placeholders. The
 * three list reads return Flows that re-run their SELECT whenever the `transactions` table
 * changes, and each run maps every column by name. The count, status update and delete run once
 * per call through performSuspending, and the update and delete run inside a write transaction.
 */
package com.example.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.example.data.model.TransactionRecord

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
public class TransactionDao_Impl(
  __db: RoomDatabase,
) : TransactionDao {
  /**
   * Set once in init and never replaced. Every statement in this class runs on connections taken
   * from this database.
   */
  private val __db: RoomDatabase

  /**
   * Built once and reused for every insert. Its bind method must fill placeholders in the same
   * order as the column list in createQuery.
   */
  private val __insertAdapterOfTransactionRecord: EntityInsertAdapter<TransactionRecord>
  init {
    this.__db = __db
    this.__insertAdapterOfTransactionRecord = object : EntityInsertAdapter<TransactionRecord>() {
      // `nullif(?, 0)` turns an id of 0 into NULL, so SQLite assigns a fresh rowid. A nonzero id
      // that already exists aborts the insert, as the interface's default conflict strategy says.
      protected override fun createQuery(): String = "INSERT INTO `transactions` (`id`,`userId`,`type`,`method`,`amount`,`trxId`,`senderNumber`,`bankName`,`status`,`screenshotNote`,`timestamp`,`note`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)"

      // Indices 1 to 12 follow the INSERT's column list. Index 1 is the value inside nullif, so an
      // entity with id 0 gets a new rowid and any other id is stored as given.
      protected override fun bind(statement: SQLiteStatement, entity: TransactionRecord) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.type)
        statement.bindText(4, entity.method)
        // amount is the only value bound as a double. timestamp and id go in as longs, and the
        // rest as text.
        statement.bindDouble(5, entity.amount)
        statement.bindText(6, entity.trxId)
        statement.bindText(7, entity.senderNumber)
        statement.bindText(8, entity.bankName)
        statement.bindText(9, entity.status)
        statement.bindText(10, entity.screenshotNote)
        statement.bindLong(11, entity.timestamp)
        statement.bindText(12, entity.note)
      }
    }
  }

  /**
   * This is a write inside a transaction. It returns the rowid of the inserted row, which is the
   * newly assigned id when the entity's id was 0.
   */
  public override suspend fun insertTransaction(transaction: TransactionRecord): Long =
      performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfTransactionRecord.insertAndReturnId(_connection,
        transaction)
    // The lambda's last expression becomes the result of performSuspending and is returned to the
    // caller once the transaction has finished.
    _result
  }

  /**
   * The Flow is tied to the table name "transactions", so any write to that table makes it query
   * again and emit a new full list. Rows come newest timestamp first, and an empty table emits an
   * empty list.
   */
  public override fun getAllTransactions(): Flow<List<TransactionRecord>> {
    val _sql: String = "SELECT * FROM transactions ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name before stepping, so the order of columns in SELECT * does
        // not matter. A column missing from the table throws instead of reading the wrong value.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfMethod: Int = getColumnIndexOrThrow(_stmt, "method")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfTrxId: Int = getColumnIndexOrThrow(_stmt, "trxId")
        val _columnIndexOfSenderNumber: Int = getColumnIndexOrThrow(_stmt, "senderNumber")
        val _columnIndexOfBankName: Int = getColumnIndexOrThrow(_stmt, "bankName")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfScreenshotNote: Int = getColumnIndexOrThrow(_stmt, "screenshotNote")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _result: MutableList<TransactionRecord> = mutableListOf()
        // step() returns false once the rows run out. Each true step turns exactly one row into
        // one record added to the list.
        while (_stmt.step()) {
          val _item: TransactionRecord
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpMethod: String
          _tmpMethod = _stmt.getText(_columnIndexOfMethod)
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpTrxId: String
          _tmpTrxId = _stmt.getText(_columnIndexOfTrxId)
          val _tmpSenderNumber: String
          _tmpSenderNumber = _stmt.getText(_columnIndexOfSenderNumber)
          val _tmpBankName: String
          _tmpBankName = _stmt.getText(_columnIndexOfBankName)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpScreenshotNote: String
          _tmpScreenshotNote = _stmt.getText(_columnIndexOfScreenshotNote)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          // Arguments are passed by position, so this order must match the TransactionRecord
          // constructor parameters, not the table's column order.
          _item = TransactionRecord(_tmpId,_tmpUserId,_tmpType,_tmpMethod,_tmpAmount,_tmpTrxId,_tmpSenderNumber,_tmpBankName,_tmpStatus,_tmpScreenshotNote,_tmpTimestamp,_tmpNote)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Only rows whose status is exactly 'PENDING' are returned. Because the Flow watches the whole
   * table, approving a row makes it emit again without that row.
   */
  public override fun getPendingTransactions(): Flow<List<TransactionRecord>> {
    val _sql: String = "SELECT * FROM transactions WHERE status = 'PENDING' ORDER BY timestamp DESC"
    // The second argument is false, so each re-query of this Flow runs outside a transaction, as
    // in the other two list reads.
    return createFlow(__db, false, arrayOf("transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfMethod: Int = getColumnIndexOrThrow(_stmt, "method")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfTrxId: Int = getColumnIndexOrThrow(_stmt, "trxId")
        val _columnIndexOfSenderNumber: Int = getColumnIndexOrThrow(_stmt, "senderNumber")
        val _columnIndexOfBankName: Int = getColumnIndexOrThrow(_stmt, "bankName")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfScreenshotNote: Int = getColumnIndexOrThrow(_stmt, "screenshotNote")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _result: MutableList<TransactionRecord> = mutableListOf()
        while (_stmt.step()) {
          val _item: TransactionRecord
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpMethod: String
          _tmpMethod = _stmt.getText(_columnIndexOfMethod)
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpTrxId: String
          _tmpTrxId = _stmt.getText(_columnIndexOfTrxId)
          val _tmpSenderNumber: String
          _tmpSenderNumber = _stmt.getText(_columnIndexOfSenderNumber)
          val _tmpBankName: String
          _tmpBankName = _stmt.getText(_columnIndexOfBankName)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpScreenshotNote: String
          _tmpScreenshotNote = _stmt.getText(_columnIndexOfScreenshotNote)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          _item = TransactionRecord(_tmpId,_tmpUserId,_tmpType,_tmpMethod,_tmpAmount,_tmpTrxId,_tmpSenderNumber,_tmpBankName,_tmpStatus,_tmpScreenshotNote,_tmpTimestamp,_tmpNote)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The Flow emits only this user's rows. It still re-queries after a change to any user's
   * transactions, because invalidation is per table, not per row.
   */
  public override fun getUserTransactions(userId: String): Flow<List<TransactionRecord>> {
    val _sql: String = "SELECT * FROM transactions WHERE userId = ? ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // userId is bound as parameter 1 rather than joined into the SQL text, so quotes in the id
        // cannot change the query.
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfMethod: Int = getColumnIndexOrThrow(_stmt, "method")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfTrxId: Int = getColumnIndexOrThrow(_stmt, "trxId")
        val _columnIndexOfSenderNumber: Int = getColumnIndexOrThrow(_stmt, "senderNumber")
        val _columnIndexOfBankName: Int = getColumnIndexOrThrow(_stmt, "bankName")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfScreenshotNote: Int = getColumnIndexOrThrow(_stmt, "screenshotNote")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _result: MutableList<TransactionRecord> = mutableListOf()
        while (_stmt.step()) {
          val _item: TransactionRecord
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpMethod: String
          _tmpMethod = _stmt.getText(_columnIndexOfMethod)
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpTrxId: String
          _tmpTrxId = _stmt.getText(_columnIndexOfTrxId)
          val _tmpSenderNumber: String
          _tmpSenderNumber = _stmt.getText(_columnIndexOfSenderNumber)
          val _tmpBankName: String
          _tmpBankName = _stmt.getText(_columnIndexOfBankName)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpScreenshotNote: String
          _tmpScreenshotNote = _stmt.getText(_columnIndexOfScreenshotNote)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          _item = TransactionRecord(_tmpId,_tmpUserId,_tmpType,_tmpMethod,_tmpAmount,_tmpTrxId,_tmpSenderNumber,_tmpBankName,_tmpStatus,_tmpScreenshotNote,_tmpTimestamp,_tmpNote)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts only rows that match this user, type 'DEPOSIT' and status 'APPROVED' all at once.
   * Pending or rejected deposits and other types are excluded.
   */
  public override suspend fun getApprovedDepositsCount(userId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM transactions WHERE userId = ? AND type = 'DEPOSIT' AND status = 'APPROVED'"
    // The flags (true, false) make this a read-only call that is not wrapped in a transaction,
    // unlike the writes below.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _result: Int
        // COUNT(*) yields one row even when nothing matches, with the value 0 in column 0. The
        // else branch gives 0 should no row come back at all.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Only a PENDING row changes. Returns the affected-row count, 0 when no PENDING row has this id.
   */
  public override suspend fun updateTransactionStatus(id: Long, status: String): Int {
    // Example: for a PENDING row with id 5, setting APPROVED returns 1. A later call setting
    // REJECTED on id 5 returns 0 and leaves it APPROVED, so callers can detect that the row was
    // already decided.
    val _sql: String = "UPDATE transactions SET status = ? WHERE id = ? AND status = 'PENDING'"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // status fills the first ? in the SET clause and id fills the second in WHERE. Swapping
        // the indices would bind the wrong value to each placeholder.
        _stmt.bindText(_argIndex, status)
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        // An UPDATE returns no rows, so a single step runs it to completion.
        _stmt.step()
        // This reads the number of rows changed by the last statement on this same connection,
        // inside the same transaction. That number is the UPDATE's result.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The row is deleted whatever its status. An id with no row deletes nothing and raises no error,
   * and the Unit return leaves callers unable to tell the two cases apart.
   */
  public override suspend fun deleteTransaction(id: Long): Unit {
    val _sql: String = "DELETE FROM transactions WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The query and the insert bind and read only strings, longs and doubles directly, so this DAO
     * lists no type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
