/*
 * Edits the passphrase stored in the view model, which the transmit screen also reads. Every
 * keystroke is pushed to the view model immediately, with no save step, and the field shows the
 * current flow value.
 */
package com.example.echonet.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import com.example.echonet.ui.viewmodel.MessageViewModel

@Composable
fun SettingsScreen(viewModel: MessageViewModel) {
    val passphrase by viewModel.currentPassphrase.collectAsState()

    EchoNetScreen(title = "SETTINGS") {
        OutlinedTextField(
            value = passphrase,
            onValueChange = viewModel::setPassphrase,
            label = { Text("Passphrase") },
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        Text("Messages are encrypted with this passphrase when it is set; leave it blank to send plain text.")
    }
}
