/*
 * Sends either typed text or a picked file through the view model, both with the current
 * passphrase. A blank passphrase means plain text. The file branch resolves a display name, MIME
 * type and bytes through the content resolver before handing them over. Both buttons are disabled
 * while a transmission is running.
 */
package com.example.echonet.ui.screens

import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.example.echonet.ui.viewmodel.MessageViewModel

@Composable
fun TransmitScreen(viewModel: MessageViewModel) {
    val isTransmitting by viewModel.isTransmitting.collectAsState()
    val passphrase by viewModel.currentPassphrase.collectAsState()
    var message by remember { mutableStateOf("") }
    val resolver = LocalContext.current.contentResolver
    val filePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            // Takes the provider's display name. If there is no cursor or row, it uses the URI's
            // last path segment, then an empty string. The cursor is closed by use.
            val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: uri.lastPathSegment.orEmpty()
            // Reads the whole file into memory. If the stream cannot be opened, nothing is sent.
            val bytes = resolver.openInputStream(uri)?.use { it.readBytes() }
            if (bytes != null) {
                // The MIME type falls back to a generic binary type. ifBlank turns a
                // whitespace-only passphrase into null, which means send unencrypted.
                viewModel.sendFile(name, resolver.getType(uri) ?: "application/octet-stream", bytes, passphrase.ifBlank { null })
            }
        }
    }

    EchoNetScreen(title = "TRANSMIT") {
        OutlinedTextField(
            value = message,
            onValueChange = { message = it },
            label = { Text("Message") },
            modifier = Modifier.fillMaxWidth()
        )
        Button(
            onClick = { viewModel.sendMessage(message, passphrase.ifBlank { null }) },
            enabled = !isTransmitting,
            modifier = Modifier.fillMaxWidth()
        ) { Text("Send") }
        Button(
            onClick = { filePicker.launch("*/*") },
            enabled = !isTransmitting,
            modifier = Modifier.fillMaxWidth()
        ) { Text("Send file") }
        if (isTransmitting) Text("TRANSMITTING...")
    }
}
