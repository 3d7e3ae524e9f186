/*
 * Supplies the login destination's composable content: lambda1 passes its AnimatedContentScope
 * receiver and NavBackStackEntry to Content, which shows LoginScreen.
 */
package cz.dorrovel.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import cz.dorrovel.app.ui.login.LoginScreen

internal object ComposableSingletonsMainActivity4 {
    @JvmStatic
    @Composable
    fun Content(animatedVisibilityScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Both arguments go unused, so LoginScreen receives nothing from the back stack entry.
        LoginScreen()
    }

    // Content of the login navigation destination
    val lambda1: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
        Content(this, backStackEntry)
    }
}
