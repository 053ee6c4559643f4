/*
 * Holds the app's palette as top-level Compose Color constants written as 0xAARRGGBB literals, so
 * every colour here is fully opaque. They are grouped into dark background and surface tones, gold
 * accents, the four player colours each with a darker partner, text shades, and status and payment
 * tones, so composables share one set of values.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// Backgrounds and surfaces
val darkNavyBg = Color(0xFF0B1120)
val bgDark = Color(0xFF070C18)
val deepBlue = Color(0xFF0F1E3D)
val surfaceCard = Color(0xFF16213A)
val surfaceElevated = Color(0xFF1F2B47)
val surfaceHighlight = Color(0xFF2A3A5E)
val lighterSurface = Color(0xFF26334F)
val ludoDarkCard = Color(0xFF131C31)

// Gold accents
val gold80 = Color(0xFFFFD54F)
val gold40 = Color(0xFFB8860B)
val goldAccent = Color(0xFFFFC107)

// Ludo player colours and their darker shades
val ludoRed = Color(0xFFE53935)
val ludoRedDark = Color(0xFF8E1B1B)
val ludoGreen = Color(0xFF43A047)
val ludoGreenDark = Color(0xFF1B5E20)
val ludoYellow = Color(0xFFFDD835)
val ludoYellowDark = Color(0xFFA68A00)
val ludoBlue = Color(0xFF1E88E5)
val ludoBlueDark = Color(0xFF0D47A1)

// Text
val textPrimary = Color(0xFFF1F5F9)
val textSecondary = Color(0xFFB0BEC5)
val textMuted = Color(0xFF78869B)

// Status and payment brands
val winGreen = Color(0xFF22C55E)
val bkashPink = Color(0xFFE2136E)
val nagadOrange = Color(0xFFF7941D)
