/*
 * Holds one player's account record as an immutable value; every field has a default, so a
 * no-argument call builds a sample player with zero balance and stats.
 */
package com.example.data.model

/**
 * Equality, hashCode and copy use every field, so two records built separately without createdAt
 * usually differ, because its default reads the clock on each construction.
 */
data class UserAccount(
    val userId: String = "SL-10842",
    val userName: String = "Sample Player",
    val userPhone: String = "01700000000",
    val userEmail: String = "player@mail.example",
    val password: String = "123456",
    val balance: Double = 0.0,
    val totalWinnings: Double = 0.0,
    val matchesPlayed: Int = 0,
    val matchesWon: Int = 0,
    val avatarId: Int = 1,
    val isBanned: Boolean = false,
    val activeDeviceId: String = "Device_Alpha_1",
    val sessionToken: String = "SESSION_ALPHA_1",
    val authProvider: String = "PHONE",
    val referredBy: String = "", // Referral tracking (referrer ID)
    val referralCount: Int = 0,
    val referralEarnings: Double = 0.0,
    val createdAt: Long = System.currentTimeMillis() // Account creation time
)
