/*
 * Picks a Material 3 colour scheme and wraps content in MaterialTheme with it. Dynamic system
 * colours apply only when requested on API 31 or later; otherwise fixed green-on-black schemes are
 * used. After each composition, outside edit mode, it finds the hosting Activity and sets the
 * status bar colour and icon shade from the scheme background.
 */
package com.example.echonet.ui.theme

import android.app.Activity
import android.content.ContextWrapper
import android.os.Build

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Maps the green and near-black palette onto Material roles; roles not listed keep darkColorScheme
 * defaults.
 */
private val DarkColorScheme = darkColorScheme(
    primary = DarkColorScheme_Primary,
    onPrimary = DarkColorScheme_OnPrimary,
    onPrimaryContainer = PrimaryGreen,
    secondary = DarkColorScheme_Secondary,
    onSecondaryContainer = MatrixGreen,
    tertiary = TertiaryGreen,
    onTertiaryContainer = MatrixLightGreen,
    background = DarkColorScheme_Background,
    onBackground = DarkColorScheme_OnBackground,
    surface = DarkColorScheme_Surface,
    onSurface = DarkColorScheme_OnSurface,
)

/**
 * Uses the same colour values as the dark scheme, so only the unset roles differ between them.
 */
private val LightColorScheme = lightColorScheme(
    primary = DarkColorScheme_Primary,
    onPrimary = DarkColorScheme_OnPrimary,
    onPrimaryContainer = PrimaryGreen,
    secondary = DarkColorScheme_Secondary,
    onSecondaryContainer = MatrixGreen,
    tertiary = TertiaryGreen,
    onTertiaryContainer = MatrixLightGreen,
    background = DarkColorScheme_Background,
    onBackground = DarkColorScheme_OnBackground,
    surface = DarkColorScheme_Surface,
    onSurface = DarkColorScheme_OnSurface,
)

@Composable
fun EchoNetTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        // Dynamic schemes need API 31, so older devices skip this branch even when dynamicColor is
        // true.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }
    
    val view = LocalView.current
    // Edit mode is a layout preview without a real window, so the status bar work is skipped
    // there.
    if (!view.isInEditMode) {
        SideEffect {
            // Unwrap context wrappers until the hosting Activity is found
            var currentContext = view.context
            while (currentContext is ContextWrapper && currentContext !is Activity) {
                currentContext = currentContext.baseContext
            }
            // A failed cast gives null, making both window updates no-ops; TerminalBlack's
            // near-zero luminance yields light icons.
            val window = (currentContext as? Activity)?.window
            window?.statusBarColor = colorScheme.background.toArgb()
            // Dark status-bar icons only on a light background. This keeps icons readable against
            // the background colour set above.
            window?.let { WindowCompat.getInsetsController(it, view).isAppearanceLightStatusBars = colorScheme.background.luminance() > 0.5f }
        }
    }

    // Everything inside content reads colours through MaterialTheme.colorScheme, so the choice
    // above applies to the whole subtree.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = typography,
        content = content
    )
}
