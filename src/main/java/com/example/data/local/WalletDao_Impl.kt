/*
 * Reads and updates one wallet row in the user_wallet table through Room, always selecting or
 * updating by the same hard-coded userId literal. Each write opens a write transaction with
 * performSuspending, prepares a statement, binds parameters, steps it once and closes it in a
 * finally block. Reads come in two forms: a Flow that re-runs its query whenever user_wallet
 * changes, and a one-shot suspend read. Writes made through this class invalidate user_wallet, so
 * collectors of getUserWallet receive the new row after each update commits.
 */
package com.example.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.model.UserWallet
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "REDUNDANT_PROJECTION")
public class WalletDao_Impl(
  __db: RoomDatabase,
) : WalletDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insertOrUpdateWallet call; it owns the INSERT SQL and
   * the mapping from UserWallet fields to bind positions.
   */
  private val __insertAdapterOfUserWallet: EntityInsertAdapter<UserWallet>
  init {
    this.__db = __db
    this.__insertAdapterOfUserWallet = object : EntityInsertAdapter<UserWallet>() {
      // OR REPLACE means a row that collides with an existing unique key is replaced rather than
      // raising a constraint error, so saving the same wallet twice does not fail.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `user_wallet` (`userId`,`userName`,`userPhone`,`balance`,`totalWinnings`,`matchesPlayed`,`matchesWon`,`avatarId`) VALUES (?,?,?,?,?,?,?,?)"

      // Bind indexes are 1-based and must follow the column order in createQuery exactly;
      // reordering either side silently stores values in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: UserWallet) {
        statement.bindText(1, entity.userId)
        statement.bindText(2, entity.userName)
        statement.bindText(3, entity.userPhone)
        statement.bindDouble(4, entity.balance)
        statement.bindDouble(5, entity.totalWinnings)
        // Int fields are widened to Long because SQLite stores integers as 64-bit values.
        statement.bindLong(6, entity.matchesPlayed.toLong())
        statement.bindLong(7, entity.matchesWon.toLong())
        statement.bindLong(8, entity.avatarId.toLong())
      }
    }
  }

  /**
   * Runs as a write (not read-only) inside a transaction.
   */
  public override suspend fun insertOrUpdateWallet(wallet: UserWallet): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfUserWallet.insert(_connection, wallet)
  }

  public override fun getUserWallet(): Flow<UserWallet?> {
    val _sql: String = "SELECT * FROM user_wallet WHERE userId = 'SL-10842' LIMIT 1"
    // The false argument means the query is not wrapped in a transaction; listing user_wallet
    // makes the Flow re-query and emit again after any committed change to that table.
    return createFlow(__db, false, arrayOf("user_wallet")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name so SELECT * works regardless of the table's physical
        // column order; a missing column throws.
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUserName: Int = getColumnIndexOrThrow(_stmt, "userName")
        val _columnIndexOfUserPhone: Int = getColumnIndexOrThrow(_stmt, "userPhone")
        val _columnIndexOfBalance: Int = getColumnIndexOrThrow(_stmt, "balance")
        val _columnIndexOfTotalWinnings: Int = getColumnIndexOrThrow(_stmt, "totalWinnings")
        val _columnIndexOfMatchesPlayed: Int = getColumnIndexOrThrow(_stmt, "matchesPlayed")
        val _columnIndexOfMatchesWon: Int = getColumnIndexOrThrow(_stmt, "matchesWon")
        val _columnIndexOfAvatarId: Int = getColumnIndexOrThrow(_stmt, "avatarId")
        val _result: UserWallet?
        if (_stmt.step()) {
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpUserName: String
          _tmpUserName = _stmt.getText(_columnIndexOfUserName)
          val _tmpUserPhone: String
          _tmpUserPhone = _stmt.getText(_columnIndexOfUserPhone)
          val _tmpBalance: Double
          _tmpBalance = _stmt.getDouble(_columnIndexOfBalance)
          val _tmpTotalWinnings: Double
          _tmpTotalWinnings = _stmt.getDouble(_columnIndexOfTotalWinnings)
          val _tmpMatchesPlayed: Int
          // toInt() keeps only the low 32 bits, so a stored value above Int.MAX_VALUE would not
          // round-trip.
          _tmpMatchesPlayed = _stmt.getLong(_columnIndexOfMatchesPlayed).toInt()
          val _tmpMatchesWon: Int
          _tmpMatchesWon = _stmt.getLong(_columnIndexOfMatchesWon).toInt()
          val _tmpAvatarId: Int
          _tmpAvatarId = _stmt.getLong(_columnIndexOfAvatarId).toInt()
          _result = UserWallet(_tmpUserId,_tmpUserName,_tmpUserPhone,_tmpBalance,_tmpTotalWinnings,_tmpMatchesPlayed,_tmpMatchesWon,_tmpAvatarId)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same mapping as getUserWallet but returns a single snapshot; performSuspending runs it
   * read-only and outside a transaction.
   */
  public override suspend fun getWalletDirect(): UserWallet? {
    val _sql: String = "SELECT * FROM user_wallet WHERE userId = 'SL-10842' LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUserName: Int = getColumnIndexOrThrow(_stmt, "userName")
        val _columnIndexOfUserPhone: Int = getColumnIndexOrThrow(_stmt, "userPhone")
        val _columnIndexOfBalance: Int = getColumnIndexOrThrow(_stmt, "balance")
        val _columnIndexOfTotalWinnings: Int = getColumnIndexOrThrow(_stmt, "totalWinnings")
        val _columnIndexOfMatchesPlayed: Int = getColumnIndexOrThrow(_stmt, "matchesPlayed")
        val _columnIndexOfMatchesWon: Int = getColumnIndexOrThrow(_stmt, "matchesWon")
        val _columnIndexOfAvatarId: Int = getColumnIndexOrThrow(_stmt, "avatarId")
        val _result: UserWallet?
        if (_stmt.step()) {
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpUserName: String
          _tmpUserName = _stmt.getText(_columnIndexOfUserName)
          val _tmpUserPhone: String
          _tmpUserPhone = _stmt.getText(_columnIndexOfUserPhone)
          val _tmpBalance: Double
          _tmpBalance = _stmt.getDouble(_columnIndexOfBalance)
          val _tmpTotalWinnings: Double
          _tmpTotalWinnings = _stmt.getDouble(_columnIndexOfTotalWinnings)
          val _tmpMatchesPlayed: Int
          _tmpMatchesPlayed = _stmt.getLong(_columnIndexOfMatchesPlayed).toInt()
          val _tmpMatchesWon: Int
          _tmpMatchesWon = _stmt.getLong(_columnIndexOfMatchesWon).toInt()
          val _tmpAvatarId: Int
          _tmpAvatarId = _stmt.getLong(_columnIndexOfAvatarId).toInt()
          _result = UserWallet(_tmpUserId,_tmpUserName,_tmpUserPhone,_tmpBalance,_tmpTotalWinnings,_tmpMatchesPlayed,_tmpMatchesWon,_tmpAvatarId)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun addBalance(amount: Double): Unit {
    // The amount is added to the stored value in SQL, so concurrent callers cannot overwrite each
    // other with stale balances; if no row has this userId, nothing changes and no error is
    // raised.
    val _sql: String = "UPDATE user_wallet SET balance = balance + ? WHERE userId = 'SL-10842'"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindDouble(_argIndex, amount)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deductBalance(amount: Double): Int {
    // The balance >= ? guard makes the deduction conditional: with balance 50, amount 30 leaves
    // 20, while amount 80 matches no row and leaves the balance at 50.
    val _sql: String = "UPDATE user_wallet SET balance = balance - ? WHERE userId = 'SL-10842' AND balance >= ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // Both placeholders receive the same amount, one for the subtraction and one for the
        // guard.
        _stmt.bindDouble(_argIndex, amount)
        _argIndex = 2
        _stmt.bindDouble(_argIndex, amount)
        _stmt.step()
        // Returns the number of rows the UPDATE changed on this connection: 1 on success, 0 when
        // funds are short or the row is missing, so callers can detect a refused deduction.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun recordWin(amount: Double): Unit {
    // Adds the amount to totalWinnings and increments matchesWon in one statement, so the two
    // counters cannot get out of step.
    val _sql: String = "UPDATE user_wallet SET totalWinnings = totalWinnings + ?, matchesWon = matchesWon + 1 WHERE userId = 'SL-10842'"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindDouble(_argIndex, amount)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Only increments matchesPlayed; a win is counted separately by recordWin, so callers invoke
   * both for a won match.
   */
  public override suspend fun recordMatchPlayed() {
    val _sql: String = "UPDATE user_wallet SET matchesPlayed = matchesPlayed + 1 WHERE userId = 'SL-10842'"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * No type converters are needed because every UserWallet field maps directly to a SQLite text,
   * real or integer column.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
