/*
 * Holds app-wide settings in one immutable value: whether the app is open, the notices shown to
 * users, support contact, bot play, payment details and tutorial and download links. Every field
 * has a default, so AdminConfig() builds a complete config and copy() changes single settings.
 */
package com.example.data.model

/**
 * Equality and copy() come from the data class, so two configs with the same field values compare
 * equal however each was built.
 */
data class AdminConfig(
    val id: Int = 1,
    val isAppOpen: Boolean = true,
    val maintenanceNotice: String = "সম্মানিত গ্রাহক, SL Ludo সার্ভার রক্ষণাবেক্ষণ চলছে। কিছুক্ষণের মধ্যে অ্যাপটি পুনরায় সচল হবে।",
    val globalBroadcastNotice: String = "🔥 SL Ludo টুর্নামেন্ট লাইভ! ১ বনাম ১ এবং ৪ জনের মেগা টুর্নামেন্টে জয়ী হয়ে জিতে নিন নগদ ক্যাশ!",
    val telegramSupportLink: String = "https://t.me/example_support",
    val telegramSupportUsername: String = "@example_support",
    
    // Auto-Vs-BOT
    val isBotEnabled: Boolean = true,
    val botWinRatePercent: Int = 45, // Default 45% win rate for bots
    
    // Payment Details
    val bkashNumber: String = "01700-000000",
    val bkashType: String = "Merchant (পেমেন্ট)",
    val nagadNumber: String = "01800-000000",
    val nagadType: String = "Personal (সেন্ড মানি)",
    val banglaQrImageUrl: String = "https://images.example/qr.png",
    val banglaQrNotice: String = "যেকোনো ব্যাংক বা বিকাশ/নগদ অ্যাপ থেকে বাংলা কিউআর (Bangla QR) স্ক্যান করে টাকা পাঠান।",
    
    // Tutorial & App Download Links
    val howToPlayVideoUrl: String = "https://www.youtube.com/results?search_query=ludo+tournament+rules+bangla",
    val appDownloadUrl: String = "https://downloads.example/app.apk",
    val adminPassword: String = "pbkdf2:50ade65c26cf7ec417df1a4cc5815b32:36add872bc53fd8a9fcdf6270d7c764e0dd1b466f77bc0076638b558ff5b0c24" // the PIN's hash
)
