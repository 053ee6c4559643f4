package com.example.data.model

// One wallet movement; id 0 lets the insert assign a new row id
data class TransactionRecord(
    val id: Long = 0,
    val userId: String = "",
    val type: String,
    val method: String,
    val amount: Double,
    val trxId: String,
    val senderNumber: String,
    val bankName: String = "",
    val status: String,
    val screenshotNote: String = "",
    val timestamp: Long,
    val note: String
)
