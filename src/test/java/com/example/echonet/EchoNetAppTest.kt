package com.example.echonet

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EchoNetAppTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun launchShowsSplashThenHome() {
        compose.onNodeWithText("ECHONET").assertIsDisplayed()
        compose.onNodeWithText("TRANSMIT").assertDoesNotExist()
        compose.mainClock.advanceTimeBy(3500)
        compose.onNodeWithText("TRANSMIT").assertIsDisplayed()
        compose.onNodeWithText("SETTINGS").assertIsDisplayed()
    }
}
