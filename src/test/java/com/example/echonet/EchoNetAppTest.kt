/*
 * Drives the real activity through Compose under Robolectric. Whatever any AudioTrack writes is
 * captured as the speaker's bytes, and a scripted AudioRecord source replays those bytes as the
 * microphone. Each test navigates through Home, sends or receives, and waits for visible text,
 * covering framing, history, files, encryption and CRC failures end to end.
 */
package com.example.echonet

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.core.view.WindowCompat
import com.example.echonet.core.crypto.EncryptionManager
import com.example.echonet.core.dsp.DspConstants
import com.example.echonet.core.dsp.FskModulator
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowAudioTrack

/** The app as a user drives it: Robolectric's AudioTrack is the speaker, its AudioRecord the microphone. */
@RunWith(RobolectricTestRunner::class)
class EchoNetAppTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val speaker = ByteArrayOutputStream()
    /**
     * Playback happens on an IO thread while the test reads on its own thread, so every access to
     * the buffer is synchronized.
     */
    private val listener = ShadowAudioTrack.OnAudioDataWrittenListener { _, data, _ -> synchronized(speaker) { speaker.write(data) } }

    @Before
    fun openHome() {
        ShadowAudioTrack.addAudioDataListener(listener)
        // Moves the Compose clock 3.5 seconds forward, past the splash, so each test starts on
        // Home.
        compose.mainClock.advanceTimeBy(3500)
    }

    @After
    fun removeListener() = ShadowAudioTrack.removeAudioDataListener(listener)

    /** Goes back to Home, one step up from every other screen, and presses the button there. */
    private fun open(button: String) {
        // Assumes every non-Home screen is one Back press from Home. If the button is missing, one
        // Back press returns there.
        if (compose.onAllNodesWithText(button).fetchSemanticsNodes().isEmpty()) compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.onNodeWithText(button).performClick()
    }

    private fun waitFor(text: String) =
        compose.waitUntil(60_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    private fun spoken(): Int = synchronized(speaker) { speaker.size() }

    /** Types a message on the Transmit screen, presses Send and returns the samples it played. */
    private fun send(text: String): ShortArray {
        // The byte count before sending marks where this send's audio starts in the shared speaker
        // buffer.
        val before = spoken()
        open("TRANSMIT")
        compose.onNodeWithText("Message").performTextReplacement(text)
        compose.onNodeWithText("Send").performClick()
        // Waits until new audio exists and the TRANSMITTING label is gone, meaning playback has
        // finished.
        compose.waitUntil(60_000) { spoken() > before && compose.onAllNodesWithText("TRANSMITTING...").fetchSemanticsNodes().isEmpty() }
        return samples(before)
    }

    private fun samples(from: Int): ShortArray {
        val bytes = synchronized(speaker) { speaker.toByteArray() }
        val shorts = ShortArray((bytes.size - from) / 2)
        // Little-endian to match the AudioTrack byte order. from must be even to land on a sample
        // boundary.
        ByteBuffer.wrap(bytes, from, bytes.size - from).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts)
        return shorts
    }

    /** Plays the samples, then silence, into the microphone and listens on the Receive screen. */
    private fun receive(signal: ShortArray) {
        var position = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                // After the signal runs out, the source feeds zeros forever. It always returns the
                // full size, so the recorder never drops a short buffer.
                for (i in 0 until sizeInShorts) audioData[offsetInShorts + i] = if (position < signal.size) signal[position++] else 0
                return sizeInShorts
            }
        })
        open("RECEIVE")
        compose.onNodeWithText("Start listening").performClick()
    }

    private fun setPassphrase(passphrase: String) {
        open("SETTINGS")
        compose.onNodeWithText("Passphrase").performTextReplacement(passphrase)
    }

    @Test
    fun launchShowsSplashThenHome() {
        compose.onNodeWithText("TRANSMIT").assertIsDisplayed()
        compose.onNodeWithText("SETTINGS").assertIsDisplayed()
        // The status bar takes the dark background in either mode, so its icons must be light.
        val window = compose.activity.window
        assertFalse(WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars)
    }

    @Test
    fun sendingTextPlaysItsFrameAndRecordsIt() {
        val signal = send("hi")
        val payload = EncryptionManager().calculateCrc32("hi") + "|hi"
        // The payload is 8 hex digits, '|' and "hi", 11 characters in all. 8 × 11 + 2 = 90 bit
        // slots: eight per character plus a start slot and an end slot.
        assertEquals((8 * payload.length + 2) * DspConstants.SAMPLES_PER_BIT, signal.size)
        assertTrue(signal.contentEquals(FskModulator().generateSignal(payload)))
        open("HISTORY")
        waitFor("SENT")
        compose.onNodeWithText("hi").assertIsDisplayed()
    }

    @Test
    fun pickedFileIsSentRecordedAndReceived() {
        val file = File.createTempFile("echo", ".txt").apply { writeText("file body") }
        open("TRANSMIT")
        compose.onNodeWithText("Send file").performClick()
        val activity = shadowOf(compose.activity)
        // Robolectric records the picker launch instead of opening it, and receiveResult hands
        // back a file URI as if the user chose it.
        val picker = activity.nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        activity.receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // spoken() > 0 is enough here because nothing was played earlier in this test.
        compose.waitUntil(60_000) { spoken() > 0 && compose.onAllNodesWithText("TRANSMITTING...").fetchSemanticsNodes().isEmpty() }
        open("HISTORY")
        waitFor("SENT_FILE: ${file.name}")
        // Replays everything the speaker produced, from byte 0, into the microphone.
        receive(samples(0))
        waitFor("RECEIVED_FILE: ${file.name}")
    }

    @Test
    fun historyListsInOrderDeletesAndClears() {
        send("first")
        send("second")
        open("HISTORY")
        waitFor("second")
        val top = { text: String -> compose.onNodeWithText(text).fetchSemanticsNode().positionInRoot.y }
        // The earlier message sits higher, so the list is in ascending send order.
        assertTrue(top("first") < top("second"))
        // The first Delete belongs to the top row, which is "first".
        compose.onAllNodesWithText("Delete")[0].performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("first").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("second").assertIsDisplayed()
        compose.onNodeWithText("Clear history").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Delete").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun receivesWhatTheAppSent() {
        // The accented character checks that multi-byte UTF-8 text survives the round trip.
        receive(send("héllo"))
        waitFor("héllo")
        compose.onNodeWithText("Stop listening").performClick()
        compose.onNodeWithText("Start listening").assertIsDisplayed()
        open("HISTORY")
        waitFor("RECEIVED")
    }

    @Test
    fun passphraseFromSettingsEncryptsAndDecrypts() {
        setPassphrase("secret")
        val signal = send("hush")
        // 13 is the length of the plain frame, 8 + 1 + 4 characters for "hush", so a longer signal
        // shows the payload was encrypted.
        assertTrue(signal.size > (8 * 13 + 2) * DspConstants.SAMPLES_PER_BIT)
        receive(signal)
        waitFor("hush")
    }

    @Test
    fun wrongPassphraseIsMalformed() {
        setPassphrase("secret")
        val signal = send("hush")
        setPassphrase("other")
        receive(signal)
        // Another passphrase cannot open the ciphertext, and the receiver reports that as
        // malformed.
        waitFor("[MALFORMED PAYLOAD]")
    }

    @Test
    fun corruptedPayloadIsCrcError() {
        // The CRC of "hello" sent with "hellp" differs by one character, which must be caught as a
        // CRC mismatch.
        receive(FskModulator().generateSignal(EncryptionManager().calculateCrc32("hello") + "|hellp"))
        waitFor("[CRC ERROR]")
    }
}
