/*
 * Maps UserAccount objects to and from rows of the users table through Room's statement API,
 * offering one upsert, several single-row and list lookups, and a set of in-place column updates.
 * Each read prepares a statement on the connection Room passes to the block, binds its parameters
 * by 1-based position, resolves all eighteen columns by name, and builds a UserAccount from each
 * row; each hand-prepared statement is closed in a finally block whether reading succeeds or
 * throws. Lookups returning Flow go through createFlow and re-run whenever the users table
 * changes, while suspend lookups run once on a read-only connection. Every write goes through
 * performSuspending in a read-write transaction, and counters and balances are adjusted inside SQL
 * so each change is one statement rather than a read followed by a write. The only shared state is
 * the injected RoomDatabase and the insert adapter built on it.
 */
package com.example.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.model.UserAccount
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Silences the listed warning categories for the whole class; it changes nothing at run time.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class UserDao_Impl(
  private val db: RoomDatabase,
) : UserDao {
  /**
   * Builds and binds the upsert statement for a whole UserAccount; insertOrUpdateUser is its only
   * caller in this class, and the column list in createQuery must stay in the same order as the
   * bind indices below, because placeholders are matched by position, not by name.
   */
  private val insertAdapterOfUserAccount: EntityInsertAdapter<UserAccount> = object :
      EntityInsertAdapter<UserAccount>() {
    // INSERT OR REPLACE means a row that collides with an existing unique or primary key is
    // deleted and the new row inserted in its place, so this acts as an upsert; every column is
    // rewritten, so any field the caller passes with an old value overwrites what is stored.
    // Eighteen named columns pair with eighteen placeholders.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `users` (`userId`,`userName`,`userPhone`,`userEmail`,`password`,`balance`,`totalWinnings`,`matchesPlayed`,`matchesWon`,`avatarId`,`isBanned`,`activeDeviceId`,`sessionToken`,`authProvider`,`referredBy`,`referralCount`,`referralEarnings`,`createdAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    // Binds each field to its 1-based placeholder: text for strings, double for the money-like
    // fields, long for integer counters and the timestamp. Adding a column means adding it to both
    // the column list and this method at the matching index, or values land in the wrong columns.
    protected override fun bind(statement: SQLiteStatement, entity: UserAccount) {
      statement.bindText(1, entity.userId)
      statement.bindText(2, entity.userName)
      statement.bindText(3, entity.userPhone)
      statement.bindText(4, entity.userEmail)
      statement.bindText(5, entity.password)
      statement.bindDouble(6, entity.balance)
      statement.bindDouble(7, entity.totalWinnings)
      statement.bindLong(8, entity.matchesPlayed.toLong())
      statement.bindLong(9, entity.matchesWon.toLong())
      statement.bindLong(10, entity.avatarId.toLong())
      // The column stores the flag as an integer, so true becomes 1 and false becomes 0; the
      // readers below turn any nonzero value back into true.
      val _tmp: Int = if (entity.isBanned) 1 else 0
      statement.bindLong(11, _tmp.toLong())
      statement.bindText(12, entity.activeDeviceId)
      statement.bindText(13, entity.sessionToken)
      statement.bindText(14, entity.authProvider)
      statement.bindText(15, entity.referredBy)
      statement.bindLong(16, entity.referralCount.toLong())
      statement.bindDouble(17, entity.referralEarnings)
      statement.bindLong(18, entity.createdAt)
    }
  }

  /**
   * Runs the upsert with isReadOnly false and inTransaction true, so the write commits whole or
   * not at all, and Room then treats users as changed, which makes the Flow queries below run
   * again.
   */
  public override suspend fun insertOrUpdateUser(user: UserAccount): Unit = performSuspending(db, false, true) { _connection ->
    insertAdapterOfUserAccount.insert(_connection, user)
  }

  /**
   * Returns a Flow that emits the matching account, or null when no row has this userId, and emits
   * again after any write to the users table, even one that touches a different row, because
   * createFlow observes the whole table named in the array.
   */
  public override fun getUserById(userId: String): Flow<UserAccount?> {
    // userId is matched by plain equality, and LIMIT 1 lets SQLite stop after the first matching
    // row.
    val _sql: String = "SELECT * FROM users WHERE userId = ? LIMIT 1"
    // The false argument means the block is not wrapped in its own transaction; the block runs
    // afresh for each emission, preparing and closing a new statement every time.
    return createFlow(db, false, arrayOf("users")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // _argIndex holds the 1-based placeholder position; with a single parameter it stays at 1.
      var _argIndex: Int = 1
      try {
        // The parameter is bound before the first step, since SQLite only applies bindings that
        // are in place when the statement starts running.
        _stmt.bindText(_argIndex, userId)
        // SELECT * returns columns in table order, so each index is looked up by name once before
        // reading; getColumnIndexOrThrow throws if a column is missing, turning a schema mismatch
        // into an immediate error instead of a value read from the wrong column.
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUserName: Int = getColumnIndexOrThrow(_stmt, "userName")
        val _columnIndexOfUserPhone: Int = getColumnIndexOrThrow(_stmt, "userPhone")
        val _columnIndexOfUserEmail: Int = getColumnIndexOrThrow(_stmt, "userEmail")
        val _columnIndexOfPassword: Int = getColumnIndexOrThrow(_stmt, "password")
        val _columnIndexOfBalance: Int = getColumnIndexOrThrow(_stmt, "balance")
        val _columnIndexOfTotalWinnings: Int = getColumnIndexOrThrow(_stmt, "totalWinnings")
        val _columnIndexOfMatchesPlayed: Int = getColumnIndexOrThrow(_stmt, "matchesPlayed")
        val _columnIndexOfMatchesWon: Int = getColumnIndexOrThrow(_stmt, "matchesWon")
        val _columnIndexOfAvatarId: Int = getColumnIndexOrThrow(_stmt, "avatarId")
        val _columnIndexOfIsBanned: Int = getColumnIndexOrThrow(_stmt, "isBanned")
        val _columnIndexOfActiveDeviceId: Int = getColumnIndexOrThrow(_stmt, "activeDeviceId")
        val _columnIndexOfSessionToken: Int = getColumnIndexOrThrow(_stmt, "sessionToken")
        val _columnIndexOfAuthProvider: Int = getColumnIndexOrThrow(_stmt, "authProvider")
        val _columnIndexOfReferredBy: Int = getColumnIndexOrThrow(_stmt, "referredBy")
        val _columnIndexOfReferralCount: Int = getColumnIndexOrThrow(_stmt, "referralCount")
        val _columnIndexOfReferralEarnings: Int = getColumnIndexOrThrow(_stmt, "referralEarnings")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: UserAccount?
        if (_stmt.step()) {
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpUserName: String
          _tmpUserName = _stmt.getText(_columnIndexOfUserName)
          val _tmpUserPhone: String
          _tmpUserPhone = _stmt.getText(_columnIndexOfUserPhone)
          val _tmpUserEmail: String
          _tmpUserEmail = _stmt.getText(_columnIndexOfUserEmail)
          val _tmpPassword: String
          _tmpPassword = _stmt.getText(_columnIndexOfPassword)
          val _tmpBalance: Double
          _tmpBalance = _stmt.getDouble(_columnIndexOfBalance)
          val _tmpTotalWinnings: Double
          _tmpTotalWinnings = _stmt.getDouble(_columnIndexOfTotalWinnings)
          val _tmpMatchesPlayed: Int
          // Integer columns come back as Long and are narrowed with toInt, which keeps only the
          // low 32 bits, so values read back correctly only within Int range; for example
          // 2147483648 would come back as -2147483648.
          _tmpMatchesPlayed = _stmt.getLong(_columnIndexOfMatchesPlayed).toInt()
          val _tmpMatchesWon: Int
          _tmpMatchesWon = _stmt.getLong(_columnIndexOfMatchesWon).toInt()
          val _tmpAvatarId: Int
          _tmpAvatarId = _stmt.getLong(_columnIndexOfAvatarId).toInt()
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsBanned).toInt()
          val _tmpIsBanned: Boolean
          // Any nonzero stored value counts as banned: 1 gives true, 0 gives false, and a stored 2
          // would also give true.
          _tmpIsBanned = _tmp != 0
          val _tmpActiveDeviceId: String
          _tmpActiveDeviceId = _stmt.getText(_columnIndexOfActiveDeviceId)
          val _tmpSessionToken: String
          _tmpSessionToken = _stmt.getText(_columnIndexOfSessionToken)
          val _tmpAuthProvider: String
          _tmpAuthProvider = _stmt.getText(_columnIndexOfAuthProvider)
          val _tmpReferredBy: String
          _tmpReferredBy = _stmt.getText(_columnIndexOfReferredBy)
          val _tmpReferralCount: Int
          _tmpReferralCount = _stmt.getLong(_columnIndexOfReferralCount).toInt()
          val _tmpReferralEarnings: Double
          _tmpReferralEarnings = _stmt.getDouble(_columnIndexOfReferralEarnings)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          // The arguments follow the same field order as the insert query's column list; if the
          // UserAccount constructor's parameters are reordered, this call has to be reordered to
          // match.
          _result = UserAccount(_tmpUserId,_tmpUserName,_tmpUserPhone,_tmpUserEmail,_tmpPassword,_tmpBalance,_tmpTotalWinnings,_tmpMatchesPlayed,_tmpMatchesWon,_tmpAvatarId,_tmpIsBanned,_tmpActiveDeviceId,_tmpSessionToken,_tmpAuthProvider,_tmpReferredBy,_tmpReferralCount,_tmpReferralEarnings,_tmpCreatedAt)
        } else {
          // A missing row yields null rather than an exception, and the Flow emits that null as
          // is.
          _result = null
        }
        // The last expression of the try block becomes the block's result; the finally clause
        // still closes the statement before the value is returned.
        _result
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or read
        // throws, so a failed query does not leave it open on the connection.
        _stmt.close()
      }
    }
  }

  /**
   * One-shot form of getUserById: same SQL and the same row mapping, but it returns the current
   * value once instead of a stream, so later changes to the row are not seen by the caller.
   */
  public override suspend fun getUserDirect(userId: String): UserAccount? {
    val _sql: String = "SELECT * FROM users WHERE userId = ? LIMIT 1"
    // isReadOnly true and inTransaction false: the lookup can use a read connection and needs no
    // transaction because it is a single SELECT.
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUserName: Int = getColumnIndexOrThrow(_stmt, "userName")
        val _columnIndexOfUserPhone: Int = getColumnIndexOrThrow(_stmt, "userPhone")
        val _columnIndexOfUserEmail: Int = getColumnIndexOrThrow(_stmt, "userEmail")
        val _columnIndexOfPassword: Int = getColumnIndexOrThrow(_stmt, "password")
        val _columnIndexOfBalance: Int = getColumnIndexOrThrow(_stmt, "balance")
        val _columnIndexOfTotalWinnings: Int = getColumnIndexOrThrow(_stmt, "totalWinnings")
        val _columnIndexOfMatchesPlayed: Int = getColumnIndexOrThrow(_stmt, "matchesPlayed")
        val _columnIndexOfMatchesWon: Int = getColumnIndexOrThrow(_stmt, "matchesWon")
        val _columnIndexOfAvatarId: Int = getColumnIndexOrThrow(_stmt, "avatarId")
        val _columnIndexOfIsBanned: Int = getColumnIndexOrThrow(_stmt, "isBanned")
        val _columnIndexOfActiveDeviceId: Int = getColumnIndexOrThrow(_stmt, "activeDeviceId")
        val _columnIndexOfSessionToken: Int = getColumnIndexOrThrow(_stmt, "sessionToken")
        val _columnIndexOfAuthProvider: Int = getColumnIndexOrThrow(_stmt, "authProvider")
        val _columnIndexOfReferredBy: Int = getColumnIndexOrThrow(_stmt, "referredBy")
        val _columnIndexOfReferralCount: Int = getColumnIndexOrThrow(_stmt, "referralCount")
        val _columnIndexOfReferralEarnings: Int = getColumnIndexOrThrow(_stmt, "referralEarnings")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: UserAccount?
        if (_stmt.step()) {
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpUserName: String
          _tmpUserName = _stmt.getText(_columnIndexOfUserName)
          val _tmpUserPhone: String
          _tmpUserPhone = _stmt.getText(_columnIndexOfUserPhone)
          val _tmpUserEmail: String
          _tmpUserEmail = _stmt.getText(_columnIndexOfUserEmail)
          val _tmpPassword: String
          _tmpPassword = _stmt.getText(_columnIndexOfPassword)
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
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsBanned).toInt()
          val _tmpIsBanned: Boolean
          _tmpIsBanned = _tmp != 0
          val _tmpActiveDeviceId: String
          _tmpActiveDeviceId = _stmt.getText(_columnIndexOfActiveDeviceId)
          val _tmpSessionToken: String
          _tmpSessionToken = _stmt.getText(_columnIndexOfSessionToken)
          val _tmpAuthProvider: String
          _tmpAuthProvider = _stmt.getText(_columnIndexOfAuthProvider)
          val _tmpReferredBy: String
          _tmpReferredBy = _stmt.getText(_columnIndexOfReferredBy)
          val _tmpReferralCount: Int
          _tmpReferralCount = _stmt.getLong(_columnIndexOfReferralCount).toInt()
          val _tmpReferralEarnings: Double
          _tmpReferralEarnings = _stmt.getDouble(_columnIndexOfReferralEarnings)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _result = UserAccount(_tmpUserId,_tmpUserName,_tmpUserPhone,_tmpUserEmail,_tmpPassword,_tmpBalance,_tmpTotalWinnings,_tmpMatchesPlayed,_tmpMatchesWon,_tmpAvatarId,_tmpIsBanned,_tmpActiveDeviceId,_tmpSessionToken,_tmpAuthProvider,_tmpReferredBy,_tmpReferralCount,_tmpReferralEarnings,_tmpCreatedAt)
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
   * Finds an account by exact phone text; the comparison is plain equality, so the same number
   * written with different spacing or prefix does not match and the method returns null.
   */
  public override suspend fun getUserByPhone(phone: String): UserAccount? {
    // Without ORDER BY, LIMIT 1 takes whichever matching row SQLite returns first, so if two
    // accounts share a phone number, which one is returned is not fixed.
    val _sql: String = "SELECT * FROM users WHERE userPhone = ? LIMIT 1"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, phone)
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUserName: Int = getColumnIndexOrThrow(_stmt, "userName")
        val _columnIndexOfUserPhone: Int = getColumnIndexOrThrow(_stmt, "userPhone")
        val _columnIndexOfUserEmail: Int = getColumnIndexOrThrow(_stmt, "userEmail")
        val _columnIndexOfPassword: Int = getColumnIndexOrThrow(_stmt, "password")
        val _columnIndexOfBalance: Int = getColumnIndexOrThrow(_stmt, "balance")
        val _columnIndexOfTotalWinnings: Int = getColumnIndexOrThrow(_stmt, "totalWinnings")
        val _columnIndexOfMatchesPlayed: Int = getColumnIndexOrThrow(_stmt, "matchesPlayed")
        val _columnIndexOfMatchesWon: Int = getColumnIndexOrThrow(_stmt, "matchesWon")
        val _columnIndexOfAvatarId: Int = getColumnIndexOrThrow(_stmt, "avatarId")
        val _columnIndexOfIsBanned: Int = getColumnIndexOrThrow(_stmt, "isBanned")
        val _columnIndexOfActiveDeviceId: Int = getColumnIndexOrThrow(_stmt, "activeDeviceId")
        val _columnIndexOfSessionToken: Int = getColumnIndexOrThrow(_stmt, "sessionToken")
        val _columnIndexOfAuthProvider: Int = getColumnIndexOrThrow(_stmt, "authProvider")
        val _columnIndexOfReferredBy: Int = getColumnIndexOrThrow(_stmt, "referredBy")
        val _columnIndexOfReferralCount: Int = getColumnIndexOrThrow(_stmt, "referralCount")
        val _columnIndexOfReferralEarnings: Int = getColumnIndexOrThrow(_stmt, "referralEarnings")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: UserAccount?
        if (_stmt.step()) {
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpUserName: String
          _tmpUserName = _stmt.getText(_columnIndexOfUserName)
          val _tmpUserPhone: String
          _tmpUserPhone = _stmt.getText(_columnIndexOfUserPhone)
          val _tmpUserEmail: String
          _tmpUserEmail = _stmt.getText(_columnIndexOfUserEmail)
          val _tmpPassword: String
          _tmpPassword = _stmt.getText(_columnIndexOfPassword)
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
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsBanned).toInt()
          val _tmpIsBanned: Boolean
          _tmpIsBanned = _tmp != 0
          val _tmpActiveDeviceId: String
          _tmpActiveDeviceId = _stmt.getText(_columnIndexOfActiveDeviceId)
          val _tmpSessionToken: String
          _tmpSessionToken = _stmt.getText(_columnIndexOfSessionToken)
          val _tmpAuthProvider: String
          _tmpAuthProvider = _stmt.getText(_columnIndexOfAuthProvider)
          val _tmpReferredBy: String
          _tmpReferredBy = _stmt.getText(_columnIndexOfReferredBy)
          val _tmpReferralCount: Int
          _tmpReferralCount = _stmt.getLong(_columnIndexOfReferralCount).toInt()
          val _tmpReferralEarnings: Double
          _tmpReferralEarnings = _stmt.getDouble(_columnIndexOfReferralEarnings)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _result = UserAccount(_tmpUserId,_tmpUserName,_tmpUserPhone,_tmpUserEmail,_tmpPassword,_tmpBalance,_tmpTotalWinnings,_tmpMatchesPlayed,_tmpMatchesWon,_tmpAvatarId,_tmpIsBanned,_tmpActiveDeviceId,_tmpSessionToken,_tmpAuthProvider,_tmpReferredBy,_tmpReferralCount,_tmpReferralEarnings,_tmpCreatedAt)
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
   * Finds an account whose userEmail equals the given text, returning null when none does; as with
   * getUserByPhone, several matching rows resolve to one unspecified row.
   */
  public override suspend fun getUserByEmail(email: String): UserAccount? {
    val _sql: String = "SELECT * FROM users WHERE userEmail = ? LIMIT 1"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, email)
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUserName: Int = getColumnIndexOrThrow(_stmt, "userName")
        val _columnIndexOfUserPhone: Int = getColumnIndexOrThrow(_stmt, "userPhone")
        val _columnIndexOfUserEmail: Int = getColumnIndexOrThrow(_stmt, "userEmail")
        val _columnIndexOfPassword: Int = getColumnIndexOrThrow(_stmt, "password")
        val _columnIndexOfBalance: Int = getColumnIndexOrThrow(_stmt, "balance")
        val _columnIndexOfTotalWinnings: Int = getColumnIndexOrThrow(_stmt, "totalWinnings")
        val _columnIndexOfMatchesPlayed: Int = getColumnIndexOrThrow(_stmt, "matchesPlayed")
        val _columnIndexOfMatchesWon: Int = getColumnIndexOrThrow(_stmt, "matchesWon")
        val _columnIndexOfAvatarId: Int = getColumnIndexOrThrow(_stmt, "avatarId")
        val _columnIndexOfIsBanned: Int = getColumnIndexOrThrow(_stmt, "isBanned")
        val _columnIndexOfActiveDeviceId: Int = getColumnIndexOrThrow(_stmt, "activeDeviceId")
        val _columnIndexOfSessionToken: Int = getColumnIndexOrThrow(_stmt, "sessionToken")
        val _columnIndexOfAuthProvider: Int = getColumnIndexOrThrow(_stmt, "authProvider")
        val _columnIndexOfReferredBy: Int = getColumnIndexOrThrow(_stmt, "referredBy")
        val _columnIndexOfReferralCount: Int = getColumnIndexOrThrow(_stmt, "referralCount")
        val _columnIndexOfReferralEarnings: Int = getColumnIndexOrThrow(_stmt, "referralEarnings")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: UserAccount?
        if (_stmt.step()) {
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpUserName: String
          _tmpUserName = _stmt.getText(_columnIndexOfUserName)
          val _tmpUserPhone: String
          _tmpUserPhone = _stmt.getText(_columnIndexOfUserPhone)
          val _tmpUserEmail: String
          _tmpUserEmail = _stmt.getText(_columnIndexOfUserEmail)
          val _tmpPassword: String
          _tmpPassword = _stmt.getText(_columnIndexOfPassword)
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
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsBanned).toInt()
          val _tmpIsBanned: Boolean
          _tmpIsBanned = _tmp != 0
          val _tmpActiveDeviceId: String
          _tmpActiveDeviceId = _stmt.getText(_columnIndexOfActiveDeviceId)
          val _tmpSessionToken: String
          _tmpSessionToken = _stmt.getText(_columnIndexOfSessionToken)
          val _tmpAuthProvider: String
          _tmpAuthProvider = _stmt.getText(_columnIndexOfAuthProvider)
          val _tmpReferredBy: String
          _tmpReferredBy = _stmt.getText(_columnIndexOfReferredBy)
          val _tmpReferralCount: Int
          _tmpReferralCount = _stmt.getLong(_columnIndexOfReferralCount).toInt()
          val _tmpReferralEarnings: Double
          _tmpReferralEarnings = _stmt.getDouble(_columnIndexOfReferralEarnings)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _result = UserAccount(_tmpUserId,_tmpUserName,_tmpUserPhone,_tmpUserEmail,_tmpPassword,_tmpBalance,_tmpTotalWinnings,_tmpMatchesPlayed,_tmpMatchesWon,_tmpAvatarId,_tmpIsBanned,_tmpActiveDeviceId,_tmpSessionToken,_tmpAuthProvider,_tmpReferredBy,_tmpReferralCount,_tmpReferralEarnings,_tmpCreatedAt)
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
   * Streams every account, newest createdAt first; an empty table emits an empty list, not null,
   * and the whole list is read again after each change to users.
   */
  public override fun getAllUsers(): Flow<List<UserAccount>> {
    // Rows with equal createdAt have no fixed relative order because the ORDER BY has no
    // tie-breaker.
    val _sql: String = "SELECT * FROM users ORDER BY createdAt DESC"
    return createFlow(db, false, arrayOf("users")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUserName: Int = getColumnIndexOrThrow(_stmt, "userName")
        val _columnIndexOfUserPhone: Int = getColumnIndexOrThrow(_stmt, "userPhone")
        val _columnIndexOfUserEmail: Int = getColumnIndexOrThrow(_stmt, "userEmail")
        val _columnIndexOfPassword: Int = getColumnIndexOrThrow(_stmt, "password")
        val _columnIndexOfBalance: Int = getColumnIndexOrThrow(_stmt, "balance")
        val _columnIndexOfTotalWinnings: Int = getColumnIndexOrThrow(_stmt, "totalWinnings")
        val _columnIndexOfMatchesPlayed: Int = getColumnIndexOrThrow(_stmt, "matchesPlayed")
        val _columnIndexOfMatchesWon: Int = getColumnIndexOrThrow(_stmt, "matchesWon")
        val _columnIndexOfAvatarId: Int = getColumnIndexOrThrow(_stmt, "avatarId")
        val _columnIndexOfIsBanned: Int = getColumnIndexOrThrow(_stmt, "isBanned")
        val _columnIndexOfActiveDeviceId: Int = getColumnIndexOrThrow(_stmt, "activeDeviceId")
        val _columnIndexOfSessionToken: Int = getColumnIndexOrThrow(_stmt, "sessionToken")
        val _columnIndexOfAuthProvider: Int = getColumnIndexOrThrow(_stmt, "authProvider")
        val _columnIndexOfReferredBy: Int = getColumnIndexOrThrow(_stmt, "referredBy")
        val _columnIndexOfReferralCount: Int = getColumnIndexOrThrow(_stmt, "referralCount")
        val _columnIndexOfReferralEarnings: Int = getColumnIndexOrThrow(_stmt, "referralEarnings")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        // A fresh list is built on each run of the block, so each emission is a separate list
        // object rather than one list updated in place.
        val _result: MutableList<UserAccount> = mutableListOf()
        // Loops until step returns false, adding one UserAccount per row in the order the query
        // returns them.
        while (_stmt.step()) {
          val _item: UserAccount
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpUserName: String
          _tmpUserName = _stmt.getText(_columnIndexOfUserName)
          val _tmpUserPhone: String
          _tmpUserPhone = _stmt.getText(_columnIndexOfUserPhone)
          val _tmpUserEmail: String
          _tmpUserEmail = _stmt.getText(_columnIndexOfUserEmail)
          val _tmpPassword: String
          _tmpPassword = _stmt.getText(_columnIndexOfPassword)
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
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsBanned).toInt()
          val _tmpIsBanned: Boolean
          _tmpIsBanned = _tmp != 0
          val _tmpActiveDeviceId: String
          _tmpActiveDeviceId = _stmt.getText(_columnIndexOfActiveDeviceId)
          val _tmpSessionToken: String
          _tmpSessionToken = _stmt.getText(_columnIndexOfSessionToken)
          val _tmpAuthProvider: String
          _tmpAuthProvider = _stmt.getText(_columnIndexOfAuthProvider)
          val _tmpReferredBy: String
          _tmpReferredBy = _stmt.getText(_columnIndexOfReferredBy)
          val _tmpReferralCount: Int
          _tmpReferralCount = _stmt.getLong(_columnIndexOfReferralCount).toInt()
          val _tmpReferralEarnings: Double
          _tmpReferralEarnings = _stmt.getDouble(_columnIndexOfReferralEarnings)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = UserAccount(_tmpUserId,_tmpUserName,_tmpUserPhone,_tmpUserEmail,_tmpPassword,_tmpBalance,_tmpTotalWinnings,_tmpMatchesPlayed,_tmpMatchesWon,_tmpAvatarId,_tmpIsBanned,_tmpActiveDeviceId,_tmpSessionToken,_tmpAuthProvider,_tmpReferredBy,_tmpReferralCount,_tmpReferralEarnings,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Streams accounts whose userId, userName or userPhone contains the query as a substring,
   * running again on each change to users. Example: query 42 becomes the pattern %42% for each
   * column, so an id such as u4210 or a phone ending in 4299 both match.
   */
  public override fun searchUsers(query: String): Flow<List<UserAccount>> {
    // The % signs are joined around the bound value inside SQL, so the caller passes raw text; a %
    // or _ in the query still acts as a LIKE wildcard, and an empty query gives %% which matches
    // every non-null value. SQLite's LIKE ignores ASCII letter case by default, so ab also finds
    // AB.
    val _sql: String = "SELECT * FROM users WHERE userId LIKE '%' || ? || '%' OR userName LIKE '%' || ? || '%' OR userPhone LIKE '%' || ? || '%'"
    return createFlow(db, false, arrayOf("users")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Each ? is a separate parameter even though all three take the same value, so the query
        // is bound three times, at positions 1, 2 and 3.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, query)
        _argIndex = 2
        _stmt.bindText(_argIndex, query)
        _argIndex = 3
        _stmt.bindText(_argIndex, query)
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUserName: Int = getColumnIndexOrThrow(_stmt, "userName")
        val _columnIndexOfUserPhone: Int = getColumnIndexOrThrow(_stmt, "userPhone")
        val _columnIndexOfUserEmail: Int = getColumnIndexOrThrow(_stmt, "userEmail")
        val _columnIndexOfPassword: Int = getColumnIndexOrThrow(_stmt, "password")
        val _columnIndexOfBalance: Int = getColumnIndexOrThrow(_stmt, "balance")
        val _columnIndexOfTotalWinnings: Int = getColumnIndexOrThrow(_stmt, "totalWinnings")
        val _columnIndexOfMatchesPlayed: Int = getColumnIndexOrThrow(_stmt, "matchesPlayed")
        val _columnIndexOfMatchesWon: Int = getColumnIndexOrThrow(_stmt, "matchesWon")
        val _columnIndexOfAvatarId: Int = getColumnIndexOrThrow(_stmt, "avatarId")
        val _columnIndexOfIsBanned: Int = getColumnIndexOrThrow(_stmt, "isBanned")
        val _columnIndexOfActiveDeviceId: Int = getColumnIndexOrThrow(_stmt, "activeDeviceId")
        val _columnIndexOfSessionToken: Int = getColumnIndexOrThrow(_stmt, "sessionToken")
        val _columnIndexOfAuthProvider: Int = getColumnIndexOrThrow(_stmt, "authProvider")
        val _columnIndexOfReferredBy: Int = getColumnIndexOrThrow(_stmt, "referredBy")
        val _columnIndexOfReferralCount: Int = getColumnIndexOrThrow(_stmt, "referralCount")
        val _columnIndexOfReferralEarnings: Int = getColumnIndexOrThrow(_stmt, "referralEarnings")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<UserAccount> = mutableListOf()
        while (_stmt.step()) {
          val _item: UserAccount
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpUserName: String
          _tmpUserName = _stmt.getText(_columnIndexOfUserName)
          val _tmpUserPhone: String
          _tmpUserPhone = _stmt.getText(_columnIndexOfUserPhone)
          val _tmpUserEmail: String
          _tmpUserEmail = _stmt.getText(_columnIndexOfUserEmail)
          val _tmpPassword: String
          _tmpPassword = _stmt.getText(_columnIndexOfPassword)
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
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsBanned).toInt()
          val _tmpIsBanned: Boolean
          _tmpIsBanned = _tmp != 0
          val _tmpActiveDeviceId: String
          _tmpActiveDeviceId = _stmt.getText(_columnIndexOfActiveDeviceId)
          val _tmpSessionToken: String
          _tmpSessionToken = _stmt.getText(_columnIndexOfSessionToken)
          val _tmpAuthProvider: String
          _tmpAuthProvider = _stmt.getText(_columnIndexOfAuthProvider)
          val _tmpReferredBy: String
          _tmpReferredBy = _stmt.getText(_columnIndexOfReferredBy)
          val _tmpReferralCount: Int
          _tmpReferralCount = _stmt.getLong(_columnIndexOfReferralCount).toInt()
          val _tmpReferralEarnings: Double
          _tmpReferralEarnings = _stmt.getDouble(_columnIndexOfReferralEarnings)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = UserAccount(_tmpUserId,_tmpUserName,_tmpUserPhone,_tmpUserEmail,_tmpPassword,_tmpBalance,_tmpTotalWinnings,_tmpMatchesPlayed,_tmpMatchesWon,_tmpAvatarId,_tmpIsBanned,_tmpActiveDeviceId,_tmpSessionToken,_tmpAuthProvider,_tmpReferredBy,_tmpReferralCount,_tmpReferralEarnings,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks a referral code up against the userId column, so a code finds an account exactly when it
   * equals that account's userId; the SQL and row mapping are the same as in getUserDirect.
   */
  public override suspend fun getUserByReferralCode(code: String): UserAccount? {
    val _sql: String = "SELECT * FROM users WHERE userId = ? LIMIT 1"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, code)
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUserName: Int = getColumnIndexOrThrow(_stmt, "userName")
        val _columnIndexOfUserPhone: Int = getColumnIndexOrThrow(_stmt, "userPhone")
        val _columnIndexOfUserEmail: Int = getColumnIndexOrThrow(_stmt, "userEmail")
        val _columnIndexOfPassword: Int = getColumnIndexOrThrow(_stmt, "password")
        val _columnIndexOfBalance: Int = getColumnIndexOrThrow(_stmt, "balance")
        val _columnIndexOfTotalWinnings: Int = getColumnIndexOrThrow(_stmt, "totalWinnings")
        val _columnIndexOfMatchesPlayed: Int = getColumnIndexOrThrow(_stmt, "matchesPlayed")
        val _columnIndexOfMatchesWon: Int = getColumnIndexOrThrow(_stmt, "matchesWon")
        val _columnIndexOfAvatarId: Int = getColumnIndexOrThrow(_stmt, "avatarId")
        val _columnIndexOfIsBanned: Int = getColumnIndexOrThrow(_stmt, "isBanned")
        val _columnIndexOfActiveDeviceId: Int = getColumnIndexOrThrow(_stmt, "activeDeviceId")
        val _columnIndexOfSessionToken: Int = getColumnIndexOrThrow(_stmt, "sessionToken")
        val _columnIndexOfAuthProvider: Int = getColumnIndexOrThrow(_stmt, "authProvider")
        val _columnIndexOfReferredBy: Int = getColumnIndexOrThrow(_stmt, "referredBy")
        val _columnIndexOfReferralCount: Int = getColumnIndexOrThrow(_stmt, "referralCount")
        val _columnIndexOfReferralEarnings: Int = getColumnIndexOrThrow(_stmt, "referralEarnings")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: UserAccount?
        if (_stmt.step()) {
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpUserName: String
          _tmpUserName = _stmt.getText(_columnIndexOfUserName)
          val _tmpUserPhone: String
          _tmpUserPhone = _stmt.getText(_columnIndexOfUserPhone)
          val _tmpUserEmail: String
          _tmpUserEmail = _stmt.getText(_columnIndexOfUserEmail)
          val _tmpPassword: String
          _tmpPassword = _stmt.getText(_columnIndexOfPassword)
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
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsBanned).toInt()
          val _tmpIsBanned: Boolean
          _tmpIsBanned = _tmp != 0
          val _tmpActiveDeviceId: String
          _tmpActiveDeviceId = _stmt.getText(_columnIndexOfActiveDeviceId)
          val _tmpSessionToken: String
          _tmpSessionToken = _stmt.getText(_columnIndexOfSessionToken)
          val _tmpAuthProvider: String
          _tmpAuthProvider = _stmt.getText(_columnIndexOfAuthProvider)
          val _tmpReferredBy: String
          _tmpReferredBy = _stmt.getText(_columnIndexOfReferredBy)
          val _tmpReferralCount: Int
          _tmpReferralCount = _stmt.getLong(_columnIndexOfReferralCount).toInt()
          val _tmpReferralEarnings: Double
          _tmpReferralEarnings = _stmt.getDouble(_columnIndexOfReferralEarnings)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _result = UserAccount(_tmpUserId,_tmpUserName,_tmpUserPhone,_tmpUserEmail,_tmpPassword,_tmpBalance,_tmpTotalWinnings,_tmpMatchesPlayed,_tmpMatchesWon,_tmpAvatarId,_tmpIsBanned,_tmpActiveDeviceId,_tmpSessionToken,_tmpAuthProvider,_tmpReferredBy,_tmpReferralCount,_tmpReferralEarnings,_tmpCreatedAt)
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
   * Overwrites the session token and the active device id in one statement, so a reader never sees
   * one updated without the other; a userId with no row changes nothing and raises no error.
   */
  public override suspend fun updateSessionToken(
    userId: String,
    sessionToken: String,
    deviceId: String,
  ): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "UPDATE users SET sessionToken = ?, activeDeviceId = ? WHERE userId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      _stmt.bindText(_argIndex, sessionToken)
      _argIndex = 2
      _stmt.bindText(_argIndex, deviceId)
      _argIndex = 3
      _stmt.bindText(_argIndex, userId)
      // One step runs the UPDATE; the Unit return means the caller cannot tell whether any row
      // matched.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Sets the ban flag for one account; Flows observing users, such as getUserById, emit again with
   * the new value once the transaction commits.
   */
  public override suspend fun updateBanStatus(userId: String, isBanned: Boolean): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "UPDATE users SET isBanned = ? WHERE userId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      // Encoded as in the insert adapter, so the readers' nonzero check sees 1 for banned and 0
      // otherwise.
      val _tmp: Int = if (isBanned) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      _stmt.bindText(_argIndex, userId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Replaces the stored balance outright; unlike addBalance it ignores the current value, so a
   * balance computed from an earlier read overwrites any change made since that read.
   */
  public override suspend fun updateBalance(userId: String, balance: Double): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "UPDATE users SET balance = ? WHERE userId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      _stmt.bindDouble(_argIndex, balance)
      _argIndex = 2
      _stmt.bindText(_argIndex, userId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Adds amount inside SQL as balance + ?, so each caller's increment is applied to the stored
   * value and concurrent calls do not overwrite one another. Example: balance 100.0 and amount
   * 25.5 give 125.5. Values are doubles, so sums carry binary rounding in their last digits.
   */
  public override suspend fun addBalance(userId: String, amount: Double): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "UPDATE users SET balance = balance + ? WHERE userId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      _stmt.bindDouble(_argIndex, amount)
      _argIndex = 2
      _stmt.bindText(_argIndex, userId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deducts only when the account holds at least amount, and returns the number of rows changed,
   * so a result of 0 means nothing was taken. Example: balance 50.0 and amount 80.0 fail the
   * balance >= ? test, nothing changes and 0 is returned; amount 30.0 leaves 20.0 and returns 1
   * for a single matching row.
   */
  public override suspend fun deductBalance(userId: String, amount: Double): Int = performSuspending(db, false, true) { _connection ->
    val _sql: String = "UPDATE users SET balance = balance - ? WHERE userId = ? AND balance >= ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      // amount fills positions 1 and 3: once for the subtraction and once for the sufficiency
      // test, so both parts always use the same value.
      _stmt.bindDouble(_argIndex, amount)
      _argIndex = 2
      _stmt.bindText(_argIndex, userId)
      _argIndex = 3
      _stmt.bindDouble(_argIndex, amount)
      // The test and the subtraction happen in one UPDATE inside the transaction, so no other
      // write can slip in between checking the balance and lowering it.
      _stmt.step()
      // getTotalChangedRows reads SQLite's change count for the most recent statement on this
      // connection, so it has to run right after step and before any other statement; its value
      // becomes the Int this method returns.
      getTotalChangedRows(_connection)
    } finally {
      _stmt.close()
    }
  }

  /**
   * Adds amount to totalWinnings and increments matchesWon in one statement; balance and
   * matchesPlayed are left untouched, so crediting a prize or counting the match takes separate
   * calls such as addBalance and recordMatchPlayed.
   */
  public override suspend fun recordWin(userId: String, amount: Double): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String =
        "UPDATE users SET totalWinnings = totalWinnings + ?, matchesWon = matchesWon + 1 WHERE userId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      _stmt.bindDouble(_argIndex, amount)
      _argIndex = 2
      _stmt.bindText(_argIndex, userId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Increments matchesPlayed by one inside SQL, and each call runs in its own transaction, so two
   * calls add two even when they run close together.
   */
  public override suspend fun recordMatchPlayed(userId: String): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "UPDATE users SET matchesPlayed = matchesPlayed + 1 WHERE userId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      _stmt.bindText(_argIndex, userId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Replaces the password column of one account with the text passed in, leaving every other
   * column as it was; an unknown userId changes nothing.
   */
  public override suspend fun updatePassword(userId: String, password: String): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "UPDATE users SET password = ? WHERE userId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      _stmt.bindText(_argIndex, password)
      _argIndex = 2
      _stmt.bindText(_argIndex, userId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Credits a referral in one statement: referralCount goes up by one, and bonus is added to both
   * referralEarnings and balance. Example: count 2, earnings 10.0, balance 40.0 and bonus 5.0
   * become 3, 15.0 and 45.0.
   */
  public override suspend fun creditReferralReward(userId: String, bonus: Double): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String =
        "UPDATE users SET referralCount = referralCount + 1, referralEarnings = referralEarnings + ?, balance = balance + ? WHERE userId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      // bonus is bound at positions 1 and 2 because the earnings and balance increments are
      // separate placeholders; position 3 is the userId.
      _stmt.bindDouble(_argIndex, bonus)
      _argIndex = 2
      _stmt.bindDouble(_argIndex, bonus)
      _argIndex = 3
      _stmt.bindText(_argIndex, userId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Records a referrer only when none is recorded yet: the WHERE clause accepts a referredBy that
   * is NULL or empty text, so once a code is stored, later calls for the same userId change
   * nothing and the first referrer is kept.
   */
  public override suspend fun applyReferralCode(userId: String, referralCode: String): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "UPDATE users SET referredBy = ? WHERE userId = ? AND (referredBy IS NULL OR referredBy = '')"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      _stmt.bindText(_argIndex, referralCode)
      _argIndex = 2
      _stmt.bindText(_argIndex, userId)
      // As with the other Unit updates, the caller gets no signal whether the code was stored or
      // refused.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Reports the type converter classes this DAO depends on; the list is empty because every
     * column maps directly to text, real or integer, with the boolean stored as 0 or 1.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
