/*
 * Closed set of navigation destinations, each object carrying the route string used to reach it.
 */
package com.example.echonet.ui.navigation

sealed class Screen(val route: String) {
    object Splash : Screen("splash")
    object Home : Screen("home")
    object Transmit : Screen("transmit")
    object Receive : Screen("receive")
    object History : Screen("history")
    object Settings : Screen("settings")
}
