/*
 * Lists stored messages in the order the view model's flow emits them. Each row shows direction,
 * encryption status, content and a formatted time, and has its own delete button. A clear button
 * removes them all. The list redraws whenever the flow emits again.
 */
package com.example.echonet.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import com.example.echonet.ui.viewmodel.MessageViewModel
import java.text.DateFormat
import java.util.Date

@Composable
fun HistoryScreen(viewModel: MessageViewModel) {
    val messages by viewModel.allMessages.collectAsState()
    // Remembered so the formatter is built once, not on every recomposition. It uses the device's
    // default locale.
    val dateFormat = remember { DateFormat.getDateTimeInstance() }

    EchoNetScreen(title = "HISTORY") {
        Button(onClick = { viewModel.clearHistory() }, modifier = Modifier.fillMaxWidth()) {
            Text("Clear history")
        }
        LazyColumn {
            // Keying rows by id lets Compose keep each row's state with its message when rows are
            // deleted or reordered.
            items(messages, key = { it.id }) { message ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        val direction = if (message.isOutgoing) "SENT" else "RECEIVED"
                        // Encryption status comes from the stored passphrase: null or blank counts
                        // as plain text.
                        val lock = if (message.passphrase.isNullOrBlank()) "" else " [ENCRYPTED]"
                        Text("$direction$lock", fontFamily = FontFamily.Monospace)
                        Text(message.content)
                        Text(dateFormat.format(Date(message.timestamp)))
                    }
                    // Deletes by id. The removal appears once the repository's flow emits the
                    // updated list.
                    TextButton(onClick = { viewModel.deleteMessage(message.id) }) { Text("Delete") }
                }
            }
        }
    }
}
