/*
 * Builds and checks the SQLite schema behind AppDatabase and supplies its four DAOs. The open
 * delegate creates the users, user_wallet, transactions and admin_config tables and records the
 * identity hash in room_master_table. On open it compares each live table with the expected column
 * list and stops at the first mismatch. The invalidation tracker, clearAllTables and the converter
 * map name the same four tables or their DAOs, so adding an entity means updating the CREATE
 * statements, the matching validation block, both table lists and the map together. Each DAO is
 * built from this database instance on first access and then reused.
 */
package com.example.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Kotlin's default lazy mode locks during initialization, so even if several threads call
   * userDao() at once only one UserDao_Impl is built. That instance is returned for the life of
   * this database object; the other three DAO fields follow the same rule.
   */
  private val _userDao: Lazy<UserDao> = lazy {
    UserDao_Impl(this)
  }

  private val _walletDao: Lazy<WalletDao> = lazy {
    WalletDao_Impl(this)
  }

  private val _transactionDao: Lazy<TransactionDao> = lazy {
    TransactionDao_Impl(this)
  }

  private val _adminDao: Lazy<AdminDao> = lazy {
    AdminDao_Impl(this)
  }

  /**
   * Room calls the delegate returned here when it opens the database file. It decides whether to
   * create the tables, run migrations or only validate, and it calls the hooks below at those
   * points.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first argument, 5, is the schema version compared against the version stored in the
    // file. The first hash must equal the value written into room_master_table by createAllTables,
    // or the stored identity check fails.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(5,
        "31ffafd371ba06dcd20717fbee39447b", "d5142e7c329e8875cac33dfc28027964") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // IF NOT EXISTS leaves an existing table and its rows untouched, so running this on a file
        // that already has the table changes nothing. Every column is NOT NULL, so an insert that
        // leaves any column without a value is rejected by SQLite.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `users` (`userId` TEXT NOT NULL, `userName` TEXT NOT NULL, `userPhone` TEXT NOT NULL, `userEmail` TEXT NOT NULL, `password` TEXT NOT NULL, `balance` REAL NOT NULL, `totalWinnings` REAL NOT NULL, `matchesPlayed` INTEGER NOT NULL, `matchesWon` INTEGER NOT NULL, `avatarId` INTEGER NOT NULL, `isBanned` INTEGER NOT NULL, `activeDeviceId` TEXT NOT NULL, `sessionToken` TEXT NOT NULL, `authProvider` TEXT NOT NULL, `referredBy` TEXT NOT NULL, `referralCount` INTEGER NOT NULL, `referralEarnings` REAL NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`userId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `user_wallet` (`userId` TEXT NOT NULL, `userName` TEXT NOT NULL, `userPhone` TEXT NOT NULL, `balance` REAL NOT NULL, `totalWinnings` REAL NOT NULL, `matchesPlayed` INTEGER NOT NULL, `matchesWon` INTEGER NOT NULL, `avatarId` INTEGER NOT NULL, PRIMARY KEY(`userId`))")
        // AUTOINCREMENT makes SQLite hand out ids that are never reused, even after
        // deleteTransaction removes the highest row. This is the id that insertTransaction returns
        // and that updateTransactionStatus and deleteTransaction match on.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `transactions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT NOT NULL, `type` TEXT NOT NULL, `method` TEXT NOT NULL, `amount` REAL NOT NULL, `trxId` TEXT NOT NULL, `senderNumber` TEXT NOT NULL, `bankName` TEXT NOT NULL, `status` TEXT NOT NULL, `screenshotNote` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `note` TEXT NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `admin_config` (`id` INTEGER NOT NULL, `isAppOpen` INTEGER NOT NULL, `maintenanceNotice` TEXT NOT NULL, `globalBroadcastNotice` TEXT NOT NULL, `telegramSupportLink` TEXT NOT NULL, `telegramSupportUsername` TEXT NOT NULL, `isBotEnabled` INTEGER NOT NULL, `botWinRatePercent` INTEGER NOT NULL, `bkashNumber` TEXT NOT NULL, `bkashType` TEXT NOT NULL, `nagadNumber` TEXT NOT NULL, `nagadType` TEXT NOT NULL, `banglaQrImageUrl` TEXT NOT NULL, `banglaQrNotice` TEXT NOT NULL, `howToPlayVideoUrl` TEXT NOT NULL, `appDownloadUrl` TEXT NOT NULL, `adminPassword` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // room_master_table holds the identity hash that later opens compare against. INSERT OR
        // REPLACE keeps a single row with id 42, so rerunning it overwrites the hash instead of
        // adding a duplicate.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '31ffafd371ba06dcd20717fbee39447b')")
      }

      // Only the four entity tables are dropped; room_master_table survives, and its row is
      // rewritten when createAllTables runs again.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `users`")
        connection.execSQL("DROP TABLE IF EXISTS `user_wallet`")
        connection.execSQL("DROP TABLE IF EXISTS `transactions`")
        connection.execSQL("DROP TABLE IF EXISTS `admin_config`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Starts table invalidation tracking on this connection, which is what lets the Flow queries
      // in TransactionDao emit again after a write to transactions.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Runs before any migration step and removes FTS sync triggers, if any exist, so a migration
      // that alters tables is not blocked by them. This schema declares no FTS tables, which
      // matches the empty shadow-table map in createInvalidationTracker.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Rebuilds the expected TableInfo for each table and compares it with what read() finds in
      // the live file. It returns at the first table that differs, so a file with several bad
      // tables reports only the first one in this order: users, user_wallet, transactions,
      // admin_config.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsUsers: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // The Column arguments are name, type affinity, not-null flag, primary-key position,
        // default value and origin. A position of 1 marks userId as the first and only key column;
        // 0 on every other column means it is not part of the key.
        _columnsUsers.put("userId", TableInfo.Column("userId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("userName", TableInfo.Column("userName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("userPhone", TableInfo.Column("userPhone", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("userEmail", TableInfo.Column("userEmail", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("password", TableInfo.Column("password", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("balance", TableInfo.Column("balance", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("totalWinnings", TableInfo.Column("totalWinnings", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("matchesPlayed", TableInfo.Column("matchesPlayed", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("matchesWon", TableInfo.Column("matchesWon", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("avatarId", TableInfo.Column("avatarId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("isBanned", TableInfo.Column("isBanned", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("activeDeviceId", TableInfo.Column("activeDeviceId", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("sessionToken", TableInfo.Column("sessionToken", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("authProvider", TableInfo.Column("authProvider", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("referredBy", TableInfo.Column("referredBy", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("referralCount", TableInfo.Column("referralCount", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("referralEarnings", TableInfo.Column("referralEarnings", "REAL", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Both sets are empty because the entity declares no foreign keys or indices. An index
        // added to the live table by hand would still make the comparison below fail.
        val _foreignKeysUsers: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesUsers: MutableSet<TableInfo.Index> = LinkedHashSet()
        val _infoUsers: TableInfo = TableInfo("users", _columnsUsers, _foreignKeysUsers,
            _indicesUsers)
        val _existingUsers: TableInfo = read(connection, "users")
        // TableInfo equality compares the table name, the columns, the foreign keys and the
        // indices. The columns sit in a map, so their insertion order does not affect the result;
        // it only changes how the message below prints them.
        if (!_infoUsers.equals(_existingUsers)) {
          // The message names the table and its entity class, then prints the expected and found
          // schemas one after the other so the differing column can be spotted.
          return ValidationResult(false, """
              |users(com.example.data.model.UserAccount).
              | Expected:
              |""".trimMargin() + _infoUsers + """
              |
              | Found:
              |""".trimMargin() + _existingUsers)
        }
        // user_wallet repeats several users columns, such as userId, balance and matchesWon, as a
        // separate table. Nothing in this schema links the two, so keeping them in step is left to
        // the code that writes them.
        val _columnsUserWallet: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsUserWallet.put("userId", TableInfo.Column("userId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserWallet.put("userName", TableInfo.Column("userName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserWallet.put("userPhone", TableInfo.Column("userPhone", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserWallet.put("balance", TableInfo.Column("balance", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserWallet.put("totalWinnings", TableInfo.Column("totalWinnings", "REAL", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserWallet.put("matchesPlayed", TableInfo.Column("matchesPlayed", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserWallet.put("matchesWon", TableInfo.Column("matchesWon", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserWallet.put("avatarId", TableInfo.Column("avatarId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUserWallet: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesUserWallet: MutableSet<TableInfo.Index> = LinkedHashSet()
        val _infoUserWallet: TableInfo = TableInfo("user_wallet", _columnsUserWallet,
            _foreignKeysUserWallet, _indicesUserWallet)
        val _existingUserWallet: TableInfo = read(connection, "user_wallet")
        if (!_infoUserWallet.equals(_existingUserWallet)) {
          return ValidationResult(false, """
              |user_wallet(com.example.data.model.UserWallet).
              | Expected:
              |""".trimMargin() + _infoUserWallet + """
              |
              | Found:
              |""".trimMargin() + _existingUserWallet)
        }
        val _columnsTransactions: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // id is the only key column, at position 1. Validation checks affinity, nullability and
        // key position, so dropping AUTOINCREMENT from the CREATE statement would not cause a
        // mismatch here.
        _columnsTransactions.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("userId", TableInfo.Column("userId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("type", TableInfo.Column("type", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("method", TableInfo.Column("method", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("amount", TableInfo.Column("amount", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("trxId", TableInfo.Column("trxId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("senderNumber", TableInfo.Column("senderNumber", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("bankName", TableInfo.Column("bankName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("screenshotNote", TableInfo.Column("screenshotNote", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("note", TableInfo.Column("note", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTransactions: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesTransactions: MutableSet<TableInfo.Index> = LinkedHashSet()
        val _infoTransactions: TableInfo = TableInfo("transactions", _columnsTransactions,
            _foreignKeysTransactions, _indicesTransactions)
        val _existingTransactions: TableInfo = read(connection, "transactions")
        if (!_infoTransactions.equals(_existingTransactions)) {
          return ValidationResult(false, """
              |transactions(com.example.data.model.TransactionRecord).
              | Expected:
              |""".trimMargin() + _infoTransactions + """
              |
              | Found:
              |""".trimMargin() + _existingTransactions)
        }
        val _columnsAdminConfig: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // id is INTEGER with primary-key position 1 and no AUTOINCREMENT, so SQLite treats it as
        // an alias for the rowid.
        _columnsAdminConfig.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAdminConfig.put("isAppOpen", TableInfo.Column("isAppOpen", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAdminConfig.put("maintenanceNotice", TableInfo.Column("maintenanceNotice", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdminConfig.put("globalBroadcastNotice",
            TableInfo.Column("globalBroadcastNotice", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAdminConfig.put("telegramSupportLink", TableInfo.Column("telegramSupportLink",
            "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdminConfig.put("telegramSupportUsername",
            TableInfo.Column("telegramSupportUsername", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAdminConfig.put("isBotEnabled", TableInfo.Column("isBotEnabled", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdminConfig.put("botWinRatePercent",
            TableInfo.Column("botWinRatePercent", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAdminConfig.put("bkashNumber", TableInfo.Column("bkashNumber", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAdminConfig.put("bkashType", TableInfo.Column("bkashType", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAdminConfig.put("nagadNumber", TableInfo.Column("nagadNumber", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdminConfig.put("nagadType", TableInfo.Column("nagadType", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAdminConfig.put("banglaQrImageUrl", TableInfo.Column("banglaQrImageUrl", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdminConfig.put("banglaQrNotice", TableInfo.Column("banglaQrNotice", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdminConfig.put("howToPlayVideoUrl", TableInfo.Column("howToPlayVideoUrl", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdminConfig.put("appDownloadUrl", TableInfo.Column("appDownloadUrl", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdminConfig.put("adminPassword", TableInfo.Column("adminPassword", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAdminConfig: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesAdminConfig: MutableSet<TableInfo.Index> = LinkedHashSet()
        val _infoAdminConfig: TableInfo = TableInfo("admin_config", _columnsAdminConfig,
            _foreignKeysAdminConfig, _indicesAdminConfig)
        val _existingAdminConfig: TableInfo = read(connection, "admin_config")
        if (!_infoAdminConfig.equals(_existingAdminConfig)) {
          return ValidationResult(false, """
              |admin_config(com.example.data.model.AdminConfig).
              | Expected:
              |""".trimMargin() + _infoAdminConfig + """
              |
              | Found:
              |""".trimMargin() + _existingAdminConfig)
        }
        // Reached only when all four tables match. The null message signals success to Room.
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * The shadow-table map and the view map are empty because the schema has no FTS tables or views.
   * The four names listed are the tables whose writes notify observers of queries that read them.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = LinkedHashMap()
    val _viewTables: MutableMap<String, Set<String>> = LinkedHashMap()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "users", "user_wallet",
        "transactions", "admin_config")
  }

  public override fun clearAllTables() {
    // The first argument, false, tells performClear that no foreign keys need handling, which
    // matches the empty foreign-key sets above. Only the rows are deleted; the tables and
    // room_master_table stay in place.
    super.performClear(false, "users", "user_wallet", "transactions", "admin_config")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports it needs. Room
   * checks these against the converters registered on the builder, so a DAO that later needs a
   * converter must have it registered there.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = LinkedHashMap()
    _typeConvertersMap.put(UserDao::class, UserDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(WalletDao::class, WalletDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TransactionDao::class, TransactionDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AdminDao::class, AdminDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * The empty set means this database declares no auto-migration specs.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = LinkedHashSet()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    // An empty list means Room gets no automatic migration for any version step from this class.
    val _autoMigrations: MutableList<Migration> = ArrayList()
    return _autoMigrations
  }

  /**
   * Returns the single lazily built instance, so repeated calls share one DAO object.
   */
  public override fun userDao(): UserDao = _userDao.value

  public override fun walletDao(): WalletDao = _walletDao.value

  public override fun transactionDao(): TransactionDao = _transactionDao.value

  public override fun adminDao(): AdminDao = _adminDao.value
}
