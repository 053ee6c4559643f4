/*
 * Implements AdminDao over a RoomDatabase by binding SQL statements for the admin_config table.
 * Writes go through one insert adapter that binds all 17 entity fields into an INSERT OR REPLACE,
 * inside a write transaction. Both reads run the same query for the row with id 1. They map its
 * columns into an AdminConfig by name and return null when no such row exists. getAdminConfig
 * wraps that mapping in a flow that re-runs when admin_config changes, while getAdminConfigDirect
 * runs it once on a read-only connection.
 */
package com.example.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.model.AdminConfig
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Suppresses cast warnings for the whole class; the constructor's database is the only dependency,
 * and every method uses it.
 */
@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST"])
public class AdminDao_Impl(
  __db: RoomDatabase,
) : AdminDao {
  /**
   * Database that every query and write runs against; performSuspending and createFlow take it to
   * obtain connections and, for the flow, to watch table invalidation.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused for every updateAdminConfig call; it owns the INSERT SQL and the
   * mapping from entity fields to bind positions.
   */
  private val __insertAdapterOfAdminConfig: EntityInsertAdapter<AdminConfig>
  init {
    this.__db = __db
    // The anonymous adapter only supplies SQL and bindings; EntityInsertAdapter.insert prepares
    // the statement on the given connection, calls bind and executes it.
    this.__insertAdapterOfAdminConfig = object : EntityInsertAdapter<AdminConfig>() {
      // OR REPLACE makes a config whose id already exists overwrite that row instead of failing;
      // with id 1 this replaces the single row the reads look up.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `admin_config` (`id`,`isAppOpen`,`maintenanceNotice`,`globalBroadcastNotice`,`telegramSupportLink`,`telegramSupportUsername`,`isBotEnabled`,`botWinRatePercent`,`bkashNumber`,`bkashType`,`nagadNumber`,`nagadType`,`banglaQrImageUrl`,`banglaQrNotice`,`howToPlayVideoUrl`,`appDownloadUrl`,`adminPassword`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Bind positions are 1-based and must follow the column list above: position 8 is the eighth
      // column, botWinRatePercent, and position 17 is adminPassword. Adding or reordering a column
      // means changing the SQL and these indexes together.
      protected override fun bind(statement: SQLiteStatement, entity: AdminConfig) {
        statement.bindLong(1, entity.id.toLong())
        // SQLite has no boolean type, so true is stored as 1 and false as 0; the readers turn any
        // non-zero value back into true.
        val _tmp: Int = if (entity.isAppOpen) 1 else 0
        statement.bindLong(2, _tmp.toLong())
        statement.bindText(3, entity.maintenanceNotice)
        statement.bindText(4, entity.globalBroadcastNotice)
        statement.bindText(5, entity.telegramSupportLink)
        statement.bindText(6, entity.telegramSupportUsername)
        val _tmp_1: Int = if (entity.isBotEnabled) 1 else 0
        statement.bindLong(7, _tmp_1.toLong())
        // The Int widens to Long without loss, so a value such as 75 reads back unchanged through
        // getLong(...).toInt().
        statement.bindLong(8, entity.botWinRatePercent.toLong())
        statement.bindText(9, entity.bkashNumber)
        statement.bindText(10, entity.bkashType)
        statement.bindText(11, entity.nagadNumber)
        statement.bindText(12, entity.nagadType)
        statement.bindText(13, entity.banglaQrImageUrl)
        statement.bindText(14, entity.banglaQrNotice)
        statement.bindText(15, entity.howToPlayVideoUrl)
        statement.bindText(16, entity.appDownloadUrl)
        statement.bindText(17, entity.adminPassword)
      }
    }
  }

  /**
   * Runs the insert on a writer connection inside a transaction (read-only false, in-transaction
   * true); the commit invalidates admin_config, so getAdminConfig collectors query again.
   */
  public override suspend fun updateAdminConfig(config: AdminConfig): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAdminConfig.insert(_connection, config)
  }

  /**
   * Each collection runs the query once and again after every committed change to admin_config,
   * emitting the mapped row or null each time.
   */
  public override fun getAdminConfig(): Flow<AdminConfig?> {
    val _sql: String = "SELECT * FROM admin_config WHERE id = 1 LIMIT 1"
    // The table array is what the flow observes; a query reading another table would need that
    // table named here too. False means the query runs without a transaction.
    return createFlow(__db, false, arrayOf("admin_config")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The statement is opened before try so that finally can close it on every path, including a
      // throw from a column lookup or read.
      try {
        // Indexes are resolved by name, so they stay correct in whatever order SELECT * returns
        // the columns; a missing column throws instead of reading the wrong one.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfIsAppOpen: Int = getColumnIndexOrThrow(_stmt, "isAppOpen")
        val _columnIndexOfMaintenanceNotice: Int = getColumnIndexOrThrow(_stmt, "maintenanceNotice")
        val _columnIndexOfGlobalBroadcastNotice: Int = getColumnIndexOrThrow(_stmt,
            "globalBroadcastNotice")
        val _columnIndexOfTelegramSupportLink: Int = getColumnIndexOrThrow(_stmt,
            "telegramSupportLink")
        val _columnIndexOfTelegramSupportUsername: Int = getColumnIndexOrThrow(_stmt,
            "telegramSupportUsername")
        val _columnIndexOfIsBotEnabled: Int = getColumnIndexOrThrow(_stmt, "isBotEnabled")
        val _columnIndexOfBotWinRatePercent: Int = getColumnIndexOrThrow(_stmt, "botWinRatePercent")
        val _columnIndexOfBkashNumber: Int = getColumnIndexOrThrow(_stmt, "bkashNumber")
        val _columnIndexOfBkashType: Int = getColumnIndexOrThrow(_stmt, "bkashType")
        val _columnIndexOfNagadNumber: Int = getColumnIndexOrThrow(_stmt, "nagadNumber")
        val _columnIndexOfNagadType: Int = getColumnIndexOrThrow(_stmt, "nagadType")
        val _columnIndexOfBanglaQrImageUrl: Int = getColumnIndexOrThrow(_stmt, "banglaQrImageUrl")
        val _columnIndexOfBanglaQrNotice: Int = getColumnIndexOrThrow(_stmt, "banglaQrNotice")
        val _columnIndexOfHowToPlayVideoUrl: Int = getColumnIndexOrThrow(_stmt, "howToPlayVideoUrl")
        val _columnIndexOfAppDownloadUrl: Int = getColumnIndexOrThrow(_stmt, "appDownloadUrl")
        val _columnIndexOfAdminPassword: Int = getColumnIndexOrThrow(_stmt, "adminPassword")
        val _result: AdminConfig?
        if (_stmt.step()) {
          val _tmpId: Int
          // getLong(...).toInt() keeps only the low 32 bits, so a stored 4294967297 would read as
          // 1; values written through bind come from Int and fit.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpIsAppOpen: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsAppOpen).toInt()
          // Any non-zero integer maps to true, so a stored 2 also reads as open.
          _tmpIsAppOpen = _tmp != 0
          val _tmpMaintenanceNotice: String
          _tmpMaintenanceNotice = _stmt.getText(_columnIndexOfMaintenanceNotice)
          val _tmpGlobalBroadcastNotice: String
          _tmpGlobalBroadcastNotice = _stmt.getText(_columnIndexOfGlobalBroadcastNotice)
          val _tmpTelegramSupportLink: String
          _tmpTelegramSupportLink = _stmt.getText(_columnIndexOfTelegramSupportLink)
          val _tmpTelegramSupportUsername: String
          _tmpTelegramSupportUsername = _stmt.getText(_columnIndexOfTelegramSupportUsername)
          val _tmpIsBotEnabled: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsBotEnabled).toInt()
          _tmpIsBotEnabled = _tmp_1 != 0
          val _tmpBotWinRatePercent: Int
          _tmpBotWinRatePercent = _stmt.getLong(_columnIndexOfBotWinRatePercent).toInt()
          val _tmpBkashNumber: String
          _tmpBkashNumber = _stmt.getText(_columnIndexOfBkashNumber)
          val _tmpBkashType: String
          _tmpBkashType = _stmt.getText(_columnIndexOfBkashType)
          val _tmpNagadNumber: String
          _tmpNagadNumber = _stmt.getText(_columnIndexOfNagadNumber)
          val _tmpNagadType: String
          _tmpNagadType = _stmt.getText(_columnIndexOfNagadType)
          val _tmpBanglaQrImageUrl: String
          _tmpBanglaQrImageUrl = _stmt.getText(_columnIndexOfBanglaQrImageUrl)
          val _tmpBanglaQrNotice: String
          _tmpBanglaQrNotice = _stmt.getText(_columnIndexOfBanglaQrNotice)
          val _tmpHowToPlayVideoUrl: String
          _tmpHowToPlayVideoUrl = _stmt.getText(_columnIndexOfHowToPlayVideoUrl)
          val _tmpAppDownloadUrl: String
          _tmpAppDownloadUrl = _stmt.getText(_columnIndexOfAppDownloadUrl)
          val _tmpAdminPassword: String
          _tmpAdminPassword = _stmt.getText(_columnIndexOfAdminPassword)
          // Arguments are positional and must stay in the order of AdminConfig's primary
          // constructor; two swapped String fields would compile and silently exchange values.
          _result =
              AdminConfig(_tmpId,_tmpIsAppOpen,_tmpMaintenanceNotice,_tmpGlobalBroadcastNotice,_tmpTelegramSupportLink,_tmpTelegramSupportUsername,_tmpIsBotEnabled,_tmpBotWinRatePercent,_tmpBkashNumber,_tmpBkashType,_tmpNagadNumber,_tmpNagadType,_tmpBanglaQrImageUrl,_tmpBanglaQrNotice,_tmpHowToPlayVideoUrl,_tmpAppDownloadUrl,_tmpAdminPassword)
        } else {
          _result = null
        }
        // Last expression of the lambda, so it becomes the value the flow emits.
        _result
      } finally {
        // Closes the prepared statement whether the row was mapped or a lookup threw.
        _stmt.close()
      }
    }
  }

  /**
   * One-shot counterpart of getAdminConfig: same query and mapping, but it returns the current row
   * once and does not observe later changes.
   */
  public override suspend fun getAdminConfigDirect(): AdminConfig? {
    val _sql: String = "SELECT * FROM admin_config WHERE id = 1 LIMIT 1"
    // Requests a read-only connection (true) and no transaction (false), since a single SELECT
    // needs neither a writer nor atomic grouping.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // This mapping repeats the one in getAdminConfig and must change together with it and with
        // the insert bindings.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfIsAppOpen: Int = getColumnIndexOrThrow(_stmt, "isAppOpen")
        val _columnIndexOfMaintenanceNotice: Int = getColumnIndexOrThrow(_stmt, "maintenanceNotice")
        val _columnIndexOfGlobalBroadcastNotice: Int = getColumnIndexOrThrow(_stmt,
            "globalBroadcastNotice")
        val _columnIndexOfTelegramSupportLink: Int = getColumnIndexOrThrow(_stmt,
            "telegramSupportLink")
        val _columnIndexOfTelegramSupportUsername: Int = getColumnIndexOrThrow(_stmt,
            "telegramSupportUsername")
        val _columnIndexOfIsBotEnabled: Int = getColumnIndexOrThrow(_stmt, "isBotEnabled")
        val _columnIndexOfBotWinRatePercent: Int = getColumnIndexOrThrow(_stmt, "botWinRatePercent")
        val _columnIndexOfBkashNumber: Int = getColumnIndexOrThrow(_stmt, "bkashNumber")
        val _columnIndexOfBkashType: Int = getColumnIndexOrThrow(_stmt, "bkashType")
        val _columnIndexOfNagadNumber: Int = getColumnIndexOrThrow(_stmt, "nagadNumber")
        val _columnIndexOfNagadType: Int = getColumnIndexOrThrow(_stmt, "nagadType")
        val _columnIndexOfBanglaQrImageUrl: Int = getColumnIndexOrThrow(_stmt, "banglaQrImageUrl")
        val _columnIndexOfBanglaQrNotice: Int = getColumnIndexOrThrow(_stmt, "banglaQrNotice")
        val _columnIndexOfHowToPlayVideoUrl: Int = getColumnIndexOrThrow(_stmt, "howToPlayVideoUrl")
        val _columnIndexOfAppDownloadUrl: Int = getColumnIndexOrThrow(_stmt, "appDownloadUrl")
        val _columnIndexOfAdminPassword: Int = getColumnIndexOrThrow(_stmt, "adminPassword")
        val _result: AdminConfig?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpIsAppOpen: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsAppOpen).toInt()
          _tmpIsAppOpen = _tmp != 0
          val _tmpMaintenanceNotice: String
          _tmpMaintenanceNotice = _stmt.getText(_columnIndexOfMaintenanceNotice)
          val _tmpGlobalBroadcastNotice: String
          _tmpGlobalBroadcastNotice = _stmt.getText(_columnIndexOfGlobalBroadcastNotice)
          val _tmpTelegramSupportLink: String
          _tmpTelegramSupportLink = _stmt.getText(_columnIndexOfTelegramSupportLink)
          val _tmpTelegramSupportUsername: String
          _tmpTelegramSupportUsername = _stmt.getText(_columnIndexOfTelegramSupportUsername)
          val _tmpIsBotEnabled: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsBotEnabled).toInt()
          _tmpIsBotEnabled = _tmp_1 != 0
          val _tmpBotWinRatePercent: Int
          _tmpBotWinRatePercent = _stmt.getLong(_columnIndexOfBotWinRatePercent).toInt()
          val _tmpBkashNumber: String
          _tmpBkashNumber = _stmt.getText(_columnIndexOfBkashNumber)
          val _tmpBkashType: String
          _tmpBkashType = _stmt.getText(_columnIndexOfBkashType)
          val _tmpNagadNumber: String
          _tmpNagadNumber = _stmt.getText(_columnIndexOfNagadNumber)
          val _tmpNagadType: String
          _tmpNagadType = _stmt.getText(_columnIndexOfNagadType)
          val _tmpBanglaQrImageUrl: String
          _tmpBanglaQrImageUrl = _stmt.getText(_columnIndexOfBanglaQrImageUrl)
          val _tmpBanglaQrNotice: String
          _tmpBanglaQrNotice = _stmt.getText(_columnIndexOfBanglaQrNotice)
          val _tmpHowToPlayVideoUrl: String
          _tmpHowToPlayVideoUrl = _stmt.getText(_columnIndexOfHowToPlayVideoUrl)
          val _tmpAppDownloadUrl: String
          _tmpAppDownloadUrl = _stmt.getText(_columnIndexOfAppDownloadUrl)
          val _tmpAdminPassword: String
          _tmpAdminPassword = _stmt.getText(_columnIndexOfAdminPassword)
          _result =
              AdminConfig(_tmpId,_tmpIsAppOpen,_tmpMaintenanceNotice,_tmpGlobalBroadcastNotice,_tmpTelegramSupportLink,_tmpTelegramSupportUsername,_tmpIsBotEnabled,_tmpBotWinRatePercent,_tmpBkashNumber,_tmpBkashType,_tmpNagadNumber,_tmpNagadType,_tmpBanglaQrImageUrl,_tmpBanglaQrNotice,_tmpHowToPlayVideoUrl,_tmpAppDownloadUrl,_tmpAdminPassword)
        } else {
          _result = null
        }
        // Returned from the lambda and thus from performSuspending as the method's result.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reports the type converter classes this DAO depends on; the list is empty because every column
   * maps directly to Int, Boolean or String.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
