/*
 * Sends text and files as FSK audio tones and decodes incoming tones from the microphone back into
 * messages, exposing progress as state flows for the UI. On send, the payload gets a CRC prefix as
 * "crc|payload", is encrypted when a passphrase is given, and is modulated and played; only then
 * is it saved to the repository. On receive, a long-running coroutine reads recorder buffers,
 * turns each into one symbol and run-length counts repeats into bits. An 'S' symbol opens a frame
 * and an 'E' symbol closes it; the closed frame is decrypted with the current passphrase,
 * CRC-checked, shown and stored. stopReceiving must be called to cancel that coroutine and stop
 * the recorder.
 */
package com.example.echonet.ui.viewmodel

import android.util.Base64
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.echonet.core.audio.AudioPlayer
import com.example.echonet.core.audio.AudioRecorder
import com.example.echonet.core.crypto.EncryptionManager
import com.example.echonet.core.dsp.DspConstants
import com.example.echonet.core.dsp.FskDemodulator
import com.example.echonet.core.dsp.FskModulator
import com.example.echonet.data.local.entity.MessageEntity
import com.example.echonet.data.repository.MessageRepository
import javax.inject.Inject
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class MessageViewModel @Inject constructor(
    private val repository: MessageRepository,
    private val audioPlayer: AudioPlayer,
    private val audioRecorder: AudioRecorder,
    private val fskModulator: FskModulator,
    private val fskDemodulator: FskDemodulator,
    private val encryptionManager: EncryptionManager
) : ViewModel() {

    private val _isTransmitting = MutableStateFlow(false)
    val isTransmitting = _isTransmitting.asStateFlow()

    private val _isReceiving = MutableStateFlow(false)
    val isReceiving = _isReceiving.asStateFlow()

    private val _receivedText = MutableStateFlow("")
    val receivedText = _receivedText.asStateFlow()

    /**
     * Used only when decoding received frames; the send methods take their passphrase as an
     * argument instead.
     */
    private val _currentPassphrase = MutableStateFlow("")
    val currentPassphrase = _currentPassphrase.asStateFlow()

    /**
     * Spectrum magnitudes from the most recent recorder buffer, replaced on every buffer; empty
     * until receiving starts.
     */
    private val _magnitudes = MutableStateFlow(DoubleArray(0))
    val magnitudes = _magnitudes.asStateFlow()

    /**
     * Kept so stopReceiving can cancel the collection loop; each startReceiving call replaces it.
     */
    private var recordingJob: Job? = null

    /**
     * WhileSubscribed(5000) keeps the database query alive for five seconds after the last
     * collector leaves, so a brief resubscribe does not restart it.
     */
    val allMessages: StateFlow<List<MessageEntity>> = repository.getAllMessages()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    fun setPassphrase(passphrase: String) {
        _currentPassphrase.value = passphrase
    }

    fun sendMessage(content: String, passphrase: String? = null) {
        viewModelScope.launch {
            _isTransmitting.value = true
            
            // The CRC covers the plaintext before encryption, so the receiver can check it only
            // after decrypting.
            val crcStr = encryptionManager.calculateCrc32(content)
            val payloadWithCrc = "$crcStr|$content"
            
            // A null or blank passphrase sends the CRC-framed text unencrypted, but the passphrase
            // value is still stored with the message as given.
            val contentToSend = if (!passphrase.isNullOrBlank()) {
                encryptionManager.encrypt(payloadWithCrc, passphrase)
            } else {
                payloadWithCrc
            }
            
            val signal = fskModulator.generateSignal(contentToSend)
            audioPlayer.playSignal(signal)
            
            // The message is persisted only after playSignal returns, and the transmitting flag
            // clears only after that.
            repository.insertMessage(MessageEntity(content = content, timestamp = System.currentTimeMillis(), isOutgoing = true, passphrase = passphrase))
            _isTransmitting.value = false
        }
    }

    fun sendFile(fileName: String, mimeType: String, bytes: ByteArray, passphrase: String? = null) {
        viewModelScope.launch {
            // NO_WRAP keeps the Base64 on one line. The receiver splits this payload on ':' and
            // shows the second field as the file name.
            val base64Data = Base64.encodeToString(bytes, Base64.NO_WRAP)
            val rawPayload = "FILE:$fileName:$mimeType:$base64Data"
            
            val crcStr = encryptionManager.calculateCrc32(rawPayload)
            val payloadWithCrc = "$crcStr|$rawPayload"
            
            _isTransmitting.value = true
            val contentToSend = if (!passphrase.isNullOrBlank()) {
                encryptionManager.encrypt(payloadWithCrc, passphrase)
            } else {
                payloadWithCrc
            }
            
            val signal = fskModulator.generateSignal(contentToSend)
            audioPlayer.playSignal(signal)
            
            // Only the file name is recorded; the file bytes are not stored.
            repository.insertMessage(MessageEntity(
                content = "SENT_FILE: $fileName",
                timestamp = System.currentTimeMillis(),
                isOutgoing = true,
                passphrase = passphrase
            ))
            _isTransmitting.value = false
        }
    }

    fun startReceiving() {
        // Prevents a second collection loop from reading the recorder at the same time.
        if (_isReceiving.value) return
        _isReceiving.value = true
        _receivedText.value = ""
        
        recordingJob = viewModelScope.launch {
            // bitBuffer holds the bits decoded since the last 'S'. lastBit and bitDuration track
            // the current run of consecutive buffers that produced the same symbol.
            val bitBuffer = StringBuilder()
            var isSynced = false
            var lastBit: Char? = null
            var bitDuration = 0
            // One recorder buffer of FFT_SIZE samples at SAMPLE_RATE lasts 1024 / 44100 s, about
            // 23.22 ms.
            val msPerBuffer = (DspConstants.FFT_SIZE.toDouble() / DspConstants.SAMPLE_RATE) * 1000.0 // ~23ms

            audioRecorder.startRecording().collect { audioBuffer ->
                val (bit, currentMagnitudes) = fskDemodulator.decodeBitWithMagnitudes(audioBuffer)
                _magnitudes.value = currentMagnitudes
                
                if (bit != null) {
                    if (bit == lastBit) {
                        bitDuration++
                    } else {
                        // When a run of '0' or '1' ends inside a frame, its length in buffers
                        // becomes a bit count. For example, 9 buffers come to about 209 ms, which
                        // divided by a 100 ms bit duration rounds to 2 bits. coerceAtLeast ensures
                        // even a very short run adds one bit.
                        if (isSynced && lastBit != null && (lastBit == '0' || lastBit == '1')) {
                            val totalMsPrev = bitDuration * msPerBuffer
                            val symbolsPrev = (totalMsPrev / DspConstants.BIT_DURATION_MS).roundToInt().coerceAtLeast(1)
                            repeat(symbolsPrev) { bitBuffer.append(lastBit) }
                        }

                        // A sync symbol discards any bits gathered so far, so each frame starts
                        // clean.
                        if (bit == 'S') {
                            isSynced = true
                            bitBuffer.clear()
                            _receivedText.value = "[SYNCED]"
                        } else if (bit == 'E' && isSynced) {
                            val bits = bitBuffer.toString()
                            val rawContent = fskDemodulator.bitsToString(bits)
                            if (rawContent.isNotBlank()) {
                                // The passphrase in effect when the frame ends is used, not the
                                // one in effect when it began.
                                val passphrase = _currentPassphrase.value
                                val decryptedPayload = if (passphrase.isNotBlank()) {
                                    encryptionManager.decrypt(rawContent, passphrase)
                                } else {
                                    rawContent
                                }
                                
                                // The split is at the first '|', so pipes inside the content
                                // itself are kept.
                                val pipeIndex = decryptedPayload.indexOf('|')
                                if (pipeIndex != -1) {
                                    val receivedCrc = decryptedPayload.substring(0, pipeIndex)
                                    val contentToCrc = decryptedPayload.substring(pipeIndex + 1)
                                    
                                    if (encryptionManager.verifyCrc32(contentToCrc, receivedCrc)) {
                                        // The UI sees only the file name, but the full payload
                                        // including its Base64 data is stored.
                                        if (contentToCrc.startsWith("FILE:")) {
                                            val parts = contentToCrc.split(":")
                                            _receivedText.value = "RECEIVED_FILE: ${parts[1]}"
                                        } else {
                                            _receivedText.value = contentToCrc
                                        }
                                        receiveMessage(contentToCrc, if (passphrase.isNotBlank()) passphrase else null)
                                    } else {
                                        _receivedText.value = "[CRC ERROR]"
                                    }
                                } else {
                                    _receivedText.value = "[MALFORMED PAYLOAD]"
                                }
                            }
                            // The sync flag is cleared even when the decoded text is blank, so
                            // bits after an 'E' are dropped until the next 'S'.
                            isSynced = false
                        }
                        
                        lastBit = bit
                        bitDuration = 1
                    }
                } else {
                    // A buffer with no symbol flushes the pending run, so two identical bits
                    // separated by a gap are counted as separate runs.
                    if (isSynced && lastBit != null && (lastBit == '0' || lastBit == '1')) {
                        val totalMsPrev = bitDuration * msPerBuffer
                        val symbolsPrev = (totalMsPrev / DspConstants.BIT_DURATION_MS).roundToInt().coerceAtLeast(1)
                        repeat(symbolsPrev) { bitBuffer.append(lastBit) }
                    }
                    lastBit = null
                    bitDuration = 0
                }

                if (isSynced && bitBuffer.isNotEmpty()) {
                    // Eight bits make one character, so 20 buffered bits show as 2 chars.
                    _receivedText.value = "RECEIVING: ${bitBuffer.length / 8} chars..."
                }
            }
        }
    }

    fun stopReceiving() {
        _isReceiving.value = false
        // Cancelling the job ends the collect loop; the recorder is then stopped separately. The
        // last status text is left in place.
        recordingJob?.cancel()
        audioRecorder.stop()
    }

    private fun receiveMessage(content: String, passphrase: String? = null) {
        // The insert runs in its own coroutine, so the receive loop does not wait for the database
        // write.
        viewModelScope.launch {
            repository.insertMessage(MessageEntity(content = content, timestamp = System.currentTimeMillis(), isOutgoing = false, passphrase = passphrase))
        }
    }
    
    fun deleteMessage(id: Long) {
        viewModelScope.launch { repository.deleteMessage(id) }
    }

    fun clearHistory() {
        viewModelScope.launch { repository.clearHistory() }
    }
}
