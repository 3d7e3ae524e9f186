/*
 * Builds the root UI for MainActivity. Content registers a new-intent listener that sends each
 * intent to MainActivity.handleIntent with the caller's nav controller. It also revokes the
 * security authorization on every pause, then draws OnCreateSurfaceContent inside PostIdTheme.
 */
package cz.dorrovel.app.ui

import android.content.Intent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.core.util.Consumer
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavHostController

import cz.dorrovel.app.SecurityEvent
import cz.dorrovel.app.SecurityViewModel
import cz.dorrovel.app.ui.pin.ComposableLifecycle
import cz.dorrovel.app.ui.theme.PostIdTheme

/**
 * Root content set by MainActivity.onCreate.
 */
internal class MainActivityContent(
    private val mainActivityViewModel: MainViewModel,
    private val activity: MainActivity,
    private val securityViewModel: SecurityViewModel,
) {
    @Composable
    fun Content(navController: NavHostController) {
        // Route intents delivered to the running activity through the nav controller
        DisposableEffect(Unit) {
            // Created inside the effect so the exact same Consumer instance is removed in
            // onDispose.
            val consumer = Consumer<Intent> { intent -> activity.handleIntent(intent, navController) }
            // With a Unit key this is registered once per entry into composition, not on each
            // recomposition.
            activity.addOnNewIntentListener(consumer)

            onDispose {
                activity.removeOnNewIntentListener(consumer)
            }
        }

        // Drop the authorization whenever the app goes to the background
        ComposableLifecycle { _, event ->
            if(event == Lifecycle.Event.ON_PAUSE) {
                // Sends Authorize(false) on every ON_PAUSE, so the user must authorize again after
                // returning.
                securityViewModel.onEvent(SecurityEvent.Authorize(false))
            }
        }

        PostIdTheme{
            OnCreateSurfaceContent(
                navController = navController,
                mainActivityViewModel = mainActivityViewModel
            )
        }
    }

}
