/*
 * Lets the user start and stop listening, shows the decoded text, and draws a spectrum bar chart.
 * All three come from view-model state flows, so the screen redraws as the receive loop publishes
 * new text and magnitudes.
 */
package com.example.echonet.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.example.echonet.ui.viewmodel.MessageViewModel

@Composable
fun ReceiveScreen(viewModel: MessageViewModel) {
    val isReceiving by viewModel.isReceiving.collectAsState()
    val receivedText by viewModel.receivedText.collectAsState()
    val magnitudes by viewModel.magnitudes.collectAsState()
    val barColor = MaterialTheme.colorScheme.primary

    EchoNetScreen(title = "RECEIVE") {
        // One button toggles listening, and its label follows isReceiving.
        Button(
            onClick = { if (isReceiving) viewModel.stopReceiving() else viewModel.startReceiving() },
            modifier = Modifier.fillMaxWidth()
        ) { Text(if (isReceiving) "Stop listening" else "Start listening") }
        Text(receivedText, fontFamily = FontFamily.Monospace)
        // The spectrum of the latest buffer, one bar per FFT bin, scaled to its loudest bin.
        Canvas(modifier = Modifier.fillMaxWidth().height(160.dp)) {
            // Empty magnitudes end the drawing early. A floor of 1.0 keeps silence from dividing
            // by zero, so all-zero magnitudes draw zero-height bars.
            val peak = (magnitudes.maxOrNull() ?: return@Canvas).coerceAtLeast(1.0)
            // Bars share the width evenly. For example, with 4 bins on 400px each bar is 100px
            // wide, and a bin at half the peak reaches half the canvas height.
            val barWidth = size.width / magnitudes.size
            magnitudes.forEachIndexed { bin, magnitude ->
                val barHeight = size.height * (magnitude / peak).toFloat()
                drawRect(barColor, Offset(bin * barWidth, size.height - barHeight), Size(barWidth, barHeight))
            }
        }
    }
}
