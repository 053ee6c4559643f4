package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// Backgrounds and surfaces
val DarkNavyBg = Color(0xFF0B1120)
val bgDark = Color(0xFF070C18)
val DeepBlue = Color(0xFF0F1E3D)
val SurfaceCard = Color(0xFF16213A)
val SurfaceElevated = Color(0xFF1F2B47)
val surfaceHighlight = Color(0xFF2A3A5E)
val LighterSurface = Color(0xFF26334F)
val LudoDarkCard = Color(0xFF131C31)
val CardSurfaceBorder = Color(0xFF2D3B55)

// Gold accents
val Gold80 = Color(0xFFFFD54F)
val gold40 = Color(0xFFB8860B)
val GoldAccent = Color(0xFFFFC107)

// Ludo player colours and their darker shades
val LudoRed = Color(0xFFE53935)
val ludoRedDark = Color(0xFF8E1B1B)
val ludoGreen = Color(0xFF43A047)
val ludoGreenDark = Color(0xFF1B5E20)
val ludoYellow = Color(0xFFFDD835)
val ludoYellowDark = Color(0xFFA68A00)
val LudoBlue = Color(0xFF1E88E5)
val ludoBlueDark = Color(0xFF0D47A1)

// Text
val TextPrimary = Color(0xFFF1F5F9)
val TextSecondary = Color(0xFFB0BEC5)
val TextMuted = Color(0xFF78869B)

// Status and payment brands
val WinGreen = Color(0xFF22C55E)
val bkashPink = Color(0xFFE2136E)
val nagadOrange = Color(0xFFF7941D)

// Second spellings used by some screens. Each getter gets its own JVM name, since the generated
// getter would otherwise clash with the first spelling's.
@get:JvmName("getDarkNavyBgLower")
val darkNavyBg = DarkNavyBg
@get:JvmName("getGold80Lower")
val gold80 = Gold80
@get:JvmName("getGoldAccentLower")
val goldAccent = GoldAccent
@get:JvmName("getLudoRedLower")
val ludoRed = LudoRed
@get:JvmName("getLudoBlueLower")
val ludoBlue = LudoBlue
@get:JvmName("getSurfaceCardLower")
val surfaceCard = SurfaceCard
@get:JvmName("getSurfaceElevatedLower")
val surfaceElevated = SurfaceElevated
@get:JvmName("getTextPrimaryLower")
val textPrimary = TextPrimary
@get:JvmName("getTextSecondaryLower")
val textSecondary = TextSecondary
@get:JvmName("getWinGreenLower")
val winGreen = WinGreen
