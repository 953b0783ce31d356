package com.example.echonet.ui.theme

import androidx.compose.ui.graphics.Color

val MatrixGreen = Color(0xFF00FF41)      // Bright Matrix Green
val MatrixDarkGreen = Color(0xFF008F11)   // Dark Matrix Green
val MatrixLightGreen = Color(0xFF00FF00)  // Bright Green
val TerminalBlack = Color(0xFF0D0208)     // Deep Black
val TerminalGray = Color(0xFF1B1B1B)      // Dark Gray
val TerminalDarkGray = Color(0xFF0A0A0A)  // Almost Black

// Aliases
val PrimaryGreen = MatrixGreen
val OnPrimaryBlack = TerminalBlack
val SecondaryGreen = MatrixDarkGreen
val TertiaryGreen = MatrixLightGreen

// Color scheme properties
val DarkColorScheme_Primary = PrimaryGreen
val DarkColorScheme_OnPrimary = OnPrimaryBlack
val DarkColorScheme_Secondary = SecondaryGreen
val DarkColorScheme_Background = TerminalBlack
val DarkColorScheme_Surface = TerminalGray
val DarkColorScheme_OnSurface = MatrixGreen
val DarkColorScheme_OnBackground = MatrixGreen
