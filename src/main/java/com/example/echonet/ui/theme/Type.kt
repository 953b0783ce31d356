/*
 * Material 3's default type scale, held as the app's typography.
 */
package com.example.echonet.ui.theme

import androidx.compose.material3.Typography

val typography = Typography()
