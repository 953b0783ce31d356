/*
 * Draws the home menu, one full-width button per destination, each passing its Screen to the
 * navigation callback. It also defines the title-over-content column that every screen uses. Each
 * screen's content goes into that column's scope.
 */
package com.example.echonet.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.echonet.ui.navigation.Screen

@Composable
fun HomeScreen(onNavigate: (Screen) -> Unit) {
    EchoNetScreen(title = "ECHONET") {
        // The button order here is the on-screen order. Each pair links a destination to its
        // monospace label.
        listOf(
            Screen.Transmit to "TRANSMIT",
            Screen.Receive to "RECEIVE",
            Screen.History to "HISTORY",
            Screen.Settings to "SETTINGS"
        ).forEach { (screen, label) ->
            Button(onClick = { onNavigate(screen) }, modifier = Modifier.fillMaxWidth()) {
                Text(label, fontFamily = FontFamily.Monospace)
            }
        }
    }
}

/** The layout every screen shares: a monospace title above its content. */
@Composable
fun EchoNetScreen(title: String, content: @Composable ColumnScope.() -> Unit) {
    // Fills the screen with 24dp padding and puts 16dp between the title and each child, and
    // between the children.
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.headlineMedium,
            color = MaterialTheme.colorScheme.primary,
            fontFamily = FontFamily.Monospace,
            fontWeight = FontWeight.Bold
        )
        // Content is a ColumnScope extension, so callers can use column modifiers such as weight
        // on their children.
        content()
    }
}
