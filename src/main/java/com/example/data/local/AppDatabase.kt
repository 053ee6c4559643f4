/*
 * Defines the Room database for user accounts, transactions, wallets and admin settings, and hands
 * out one shared instance per process through getDatabase. The first caller builds the database
 * under a lock and stores it in a volatile field, and later callers read that field without
 * locking. When Room first creates the database file, a callback launches an IO coroutine that
 * fetches the same instance and seeds it with four demo accounts, one wallet, an admin
 * configuration and three transactions. Because destructive fallback is enabled, a schema version
 * change with no migration wipes the tables, and this seeding then runs again.
 */
package com.example.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.example.data.model.AdminConfig
import com.example.data.model.TransactionRecord
import com.example.data.model.UserAccount
import com.example.data.model.UserWallet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The entity list and version together define the schema, so adding an entity or changing a column
 * means raising the version. With exportSchema false, Room writes no schema JSON file at build
 * time.
 */
@Database(entities = [UserAccount::class, TransactionRecord::class, UserWallet::class, AdminConfig::class], version = 3, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    /**
     * Room's generated subclass implements these DAO accessors, and callers reach every table
     * through them rather than through raw SQL.
     */
    abstract fun userDao(): UserDao
    /**
     * The transactions table, which the seeding below fills with three history rows.
     */
    abstract fun transactionDao(): TransactionDao
    /**
     * The wallets table, which is seeded only for the first demo player.
     */
    abstract fun walletDao(): WalletDao
    /**
     * The admin configuration, which the seeding writes once through updateAdminConfig.
     */
    abstract fun adminDao(): AdminDao

    /**
     * The companion holds the process-wide singleton, so every getDatabase caller shares one
     * connection pool and one set of DAOs.
     */
    companion object {
        /**
         * Volatile makes a write to INSTANCE visible to other threads, so the unlocked read at the
         * start of getDatabase sees either null or a fully assigned database.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * Any Context may be passed, because only its application context is kept.
         */
        fun getDatabase(context: Context): AppDatabase {
            // The lock is the companion object, so only one thread at a time can run the builder,
            // and a thread that waited for the lock takes the instance the other one built.
            return INSTANCE ?: synchronized(this) {
                // This is the second check of the double-checked pattern. return@synchronized
                // leaves only the lambda, and its value becomes the result of the whole elvis
                // expression.
                INSTANCE?.let { return@synchronized it }
                // The application context is used because the singleton outlives any single
                // Activity. The file name fixes where the data lives, so renaming it starts from
                // an empty, freshly seeded database.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "sl_ludo_database.db"
                )
                .fallbackToDestructiveMigration()
                .addCallback(object : RoomDatabase.Callback() {
                    // Room calls this only when the database file is first created, or recreated
                    // after a destructive migration, and not on later opens. Seeding placed here
                    // therefore does not duplicate rows on each launch.
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        // The superclass call comes first, before the seeding coroutine is
                        // launched.
                        super.onCreate(db)
                        // Pre-populate default demo accounts
                        CoroutineScope(Dispatchers.IO).launch {
                            // The coroutine goes through the singleton and its DAOs instead of the
                            // raw db handle. The inserts run asynchronously in the order written,
                            // after onCreate has already returned. Room opens the file lazily on
                            // first use, after build, so INSTANCE is normally set by this point
                            // and this call takes the unlocked path.
                            val database = getDatabase(context)
                            
                            // Populate Core Default Players!
                            database.userDao().insertOrUpdateUser(
                                UserAccount(
                                    userId = "SL-10842",
                                    userName = "Demo Player One",
                                    userPhone = "01000000001",
                                    userEmail = "player.one@mail.example",
                                    password = hashPassword("123456"), // Default password for demo users, stored hashed
                                    balance = 500.0,
                                    totalWinnings = 180.0,
                                    matchesPlayed = 2,
                                    matchesWon = 1,
                                    isBanned = false,
                                    activeDeviceId = "Device_Phone_1",
                                    sessionToken = "SESSION_PLAYER_1",
                                    authProvider = "PHONE"
                                )
                            )
                            // The second player is the only seeded account with GOOGLE as its auth
                            // provider. Its counters show 19 wins from 28 matches.
                            database.userDao().insertOrUpdateUser(
                                UserAccount(
                                    userId = "SL-20914",
                                    userName = "Demo Player Two",
                                    userPhone = "01000000002",
                                    userEmail = "player.two@mail.example",
                                    password = hashPassword("123456"), // Default password for demo users, stored hashed
                                    balance = 1250.0,
                                    totalWinnings = 3400.0,
                                    matchesPlayed = 28,
                                    matchesWon = 19,
                                    isBanned = false,
                                    activeDeviceId = "Device_Xiaomi_12",
                                    sessionToken = "SESSION_PLAYER_2",
                                    authProvider = "GOOGLE" // Simulate logged in with Google!
                                )
                            )
                            // The third player's phone number reappears below as the sender of the
                            // pending withdrawal. All four accounts pass the same default password
                            // to hashPassword.
                            database.userDao().insertOrUpdateUser(
                                UserAccount(
                                    userId = "SL-30478",
                                    userName = "Demo Player Three",
                                    userPhone = "01000000003",
                                    userEmail = "player.three@mail.example",
                                    password = hashPassword("123456"), // Default password for demo users, stored hashed
                                    balance = 320.0,
                                    totalWinnings = 890.0,
                                    matchesPlayed = 12,
                                    matchesWon = 6,
                                    isBanned = false,
                                    activeDeviceId = "Device_Samsung_S22",
                                    sessionToken = "SESSION_PLAYER_3",
                                    authProvider = "PHONE"
                                )
                            )
                            // Banned user example
                            database.userDao().insertOrUpdateUser(
                                UserAccount(
                                    userId = "SL-99120",
                                    userName = "Spam User (Test)",
                                    userPhone = "01000000009",
                                    userEmail = "spam.user@mail.example",
                                    password = hashPassword("123456"), // Default password for demo users, stored hashed
                                    balance = 0.0,
                                    totalWinnings = 0.0,
                                    matchesPlayed = 1,
                                    matchesWon = 0,
                                    isBanned = true,
                                    activeDeviceId = "Device_Emulator_99",
                                    sessionToken = "SESSION_BANNED_99",
                                    authProvider = "PHONE"
                                )
                            )

                            // Pre-populate the first demo player's wallet
                            database.walletDao().insertOrUpdateWallet(
                                UserWallet(
                                    userId = "SL-10842",
                                    userName = "Demo Player One",
                                    userPhone = "01000000001",
                                    balance = 500.0,
                                    totalWinnings = 180.0,
                                    matchesPlayed = 2,
                                    matchesWon = 1
                                )
                            )

                            // Pre-populate admin config
                            database.adminDao().updateAdminConfig(
                                AdminConfig(
                                    1,
                                    true,
                                    "সম্মানিত গ্রাহক, SL Ludo সার্ভার রক্ষণাবেক্ষণ চলছে। কিছুক্ষণের মধ্যে অ্যাপটি পুনরায় সচল হবে।",
                                    "🔥 SL Ludo টুর্নামেন্ট লাইভ! ১ বনাম ১ এবং ৪ জনের মেগা টুর্নামেন্টে জয়ী হয়ে জিতে নিন নগদ ক্যাশ!",
                                    "https://support.example/help",
                                    "@game_channel",
                                    true,
                                    45,
                                    "01000-000011",
                                    "Merchant (পেমেন্ট)",
                                    "01000-000012",
                                    "Personal (সেন্ড মানি)",
                                    "https://images.example/payment-qr.png",
                                    "যেকোনো ব্যাংক বা বিকাশ/নগদ অ্যাপ থেকে বাংলা কিউআর (Bangla QR) স্ক্যান করে টাকা পাঠান।",
                                    // Only the PIN's hash ships, so the code holds no usable admin credential
                                    adminPassword = "pbkdf2:eb7ee968b1d94cc2dc328bee8d5bdeba:79a879a0dc783be546eac3941575ea16165abb5b76c4cd42606410e2746dbf55"
                                )
                            )

                            // Initial demo Transaction History
                            val currentTime = System.currentTimeMillis()
                            // Timestamps are set relative to the seeding moment. Here 86400000 ms
                            // = 24 × 60 × 60 × 1000, so this approved deposit appears one day old.
                            // Its amount of 500.0 and its sender number match the first player's
                            // balance and phone.
                            database.transactionDao().insertTransaction(
                                TransactionRecord(
                                    type = "DEPOSIT",
                                    method = "bKash",
                                    amount = 500.0,
                                    trxId = "9J8K7L6M",
                                    senderNumber = "01000000001",
                                    status = "APPROVED",
                                    timestamp = currentTime - 86400000L,
                                    note = "স্বাগতম ডিপোজিট বোনাস"
                                )
                            )
                            // The sender's remark on this PENDING deposit is kept as its screenshot note.
                            database.transactionDao().insertTransaction(
                                TransactionRecord(
                                    type = "DEPOSIT",
                                    method = "Nagad",
                                    amount = 200.0,
                                    trxId = "NAGAD_TX_7761",
                                    senderNumber = "01000000002",
                                    status = "PENDING",
                                    screenshotNote = "টাকা পাঠানো হয়েছে, চেক করুন",
                                    timestamp = currentTime - 1800000L, // half hour ago
                                    note = "ডিপোজিট রিকোয়েস্ট"
                                )
                            )
                            // 900000 ms is 15 minutes, so this pending withdrawal is the newest
                            // seeded row, after the 30-minute-old pending deposit. Transactions
                            // point to players only through senderNumber.
                            database.transactionDao().insertTransaction(
                                TransactionRecord(
                                    type = "WITHDRAW",
                                    method = "bKash",
                                    amount = 150.0,
                                    trxId = "WD_REQ_882",
                                    senderNumber = "01000000003",
                                    status = "PENDING",
                                    timestamp = currentTime - 900000L,
                                    note = "উত্তোলন রিকোয়েস্ট"
                                )
                            )
                        }
                    }
                })
                .build()
                // The assignment happens while the lock is still held. Any thread that was waiting
                // on the lock then finds the database at the second check instead of building a
                // second one.
                INSTANCE = instance
                // As the last expression of the synchronized block, this becomes its value and is
                // returned to the caller that built the database.
                instance
            }
        }
    }
}
