package com.example.data.local

import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

// Passwords are stored as "pbkdf2:<salt hex>:<hash hex>", never as typed.
private const val PREFIX = "pbkdf2:"

@OptIn(ExperimentalStdlibApi::class)
fun hashPassword(password: String, salt: ByteArray = ByteArray(16).also { SecureRandom().nextBytes(it) }): String {
    val spec = PBEKeySpec(password.toCharArray(), salt, 10_000, 256)
    val hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).encoded
    return PREFIX + salt.toHexString() + ":" + hash.toHexString()
}

/** A row written before passwords were hashed still holds the plain password and is compared as such. */
@OptIn(ExperimentalStdlibApi::class)
fun passwordMatches(password: String, stored: String): Boolean {
    if (!stored.startsWith(PREFIX)) return password == stored
    val salt = stored.removePrefix(PREFIX).substringBefore(':').hexToByteArray()
    return MessageDigest.isEqual(hashPassword(password, salt).toByteArray(), stored.toByteArray())
}
