/*
 * Hosts the whole UI in one activity. onCreate asks for microphone permission, gets the shared
 * MessageViewModel from the application's factory, then draws a Compose navigation graph. Every
 * screen after the splash receives that same view model, so transmit state, receive state and the
 * passphrase carry across navigation.
 */
package com.example.echonet

import android.Manifest
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.example.echonet.ui.navigation.Screen
import com.example.echonet.ui.screens.HistoryScreen
import com.example.echonet.ui.screens.HomeScreen
import com.example.echonet.ui.screens.ReceiveScreen
import com.example.echonet.ui.screens.SettingsScreen
import com.example.echonet.ui.screens.SplashScreen
import com.example.echonet.ui.screens.TransmitScreen
import com.example.echonet.ui.theme.EchoNetTheme
import com.example.echonet.ui.viewmodel.MessageViewModel

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Asks for RECORD_AUDIO on every create. The result callback is empty, so the UI does not
        // change when the user grants or refuses.
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {}
            .launch(Manifest.permission.RECORD_AUDIO)

        val factory = (application as EchoNetApplication).messageViewModelFactory
        // ViewModelProvider keeps the view model in the activity's store. A configuration change
        // therefore returns the existing instance, and factory.get() runs only when no
        // MessageViewModel is stored yet.
        val viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            // The cast is unchecked because create ignores modelClass and always builds a
            // MessageViewModel.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = factory.get() as T
        })[MessageViewModel::class.java]

        setContent {
            EchoNetTheme {
                Surface(modifier = Modifier.fillMaxSize()) { EchoNetNavHost(viewModel) }
            }
        }
    }
}

/**
 * Defines the routes: the splash first, then Home, which leads to four screens that all share the
 * same view model.
 */
@Composable
private fun EchoNetNavHost(viewModel: MessageViewModel) {
    val navController = rememberNavController()
    NavHost(navController = navController, startDestination = Screen.Splash.route) {
        composable(Screen.Splash.route) {
            SplashScreen(onSplashFinished = {
                navController.navigate(Screen.Home.route) {
                    // Removing the splash, inclusive, from the back stack means Back on Home
                    // leaves the app instead of replaying the splash.
                    popUpTo(Screen.Splash.route) { inclusive = true }
                }
            })
        }
        composable(Screen.Home.route) {
            // navigate pushes the chosen screen on top of Home, so Back from any of the four
            // screens returns to Home.
            HomeScreen(onNavigate = { screen -> navController.navigate(screen.route) })
        }
        composable(Screen.Transmit.route) { TransmitScreen(viewModel) }
        composable(Screen.Receive.route) { ReceiveScreen(viewModel) }
        composable(Screen.History.route) { HistoryScreen(viewModel) }
        composable(Screen.Settings.route) { SettingsScreen(viewModel) }
    }
}
