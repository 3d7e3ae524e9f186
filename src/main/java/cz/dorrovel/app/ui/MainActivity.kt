/*
 * Sets up the app's single activity: a splash screen that closes at once, portrait orientation,
 * edge-to-edge drawing and Compose content built on two Koin view models. On first composition it
 * starts MainViewModel's request fetch with the SecurityViewModel. The launch intent is routed
 * once showScreen emits a non-null value. Intents that arrive later reach handleIntent through the
 * listener in MainActivityContent. Composables read the NavController through LocalNavController,
 * and a separate composable asks for the notification permission.
 */
package cz.dorrovel.app.ui

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberPermissionState
import cz.dorrovel.app.SecurityViewModel
import cz.dorrovel.app.ui.request.RequestScreenDestination
import cz.dorrovel.app.ui.theme.PostIdTheme
import cz.dorrovel.app.utils.BiometricPromptManager
import org.koin.androidx.viewmodel.ext.android.getViewModel

class MainActivity : FragmentActivity() {
    /**
     * Lazy, so the manager is built with this activity on first access rather than during
     * construction.
     */
    val promptManager by lazy { BiometricPromptManager(this) }

    companion object {
        /**
         * Reading this before any onCreate has run throws UninitializedPropertyAccessException;
         * each onCreate overwrites it with the newest activity.
         */
        lateinit var instance: MainActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before super.onCreate; a condition of false lets the splash close as soon as
        // the first frame is ready.
        installSplashScreen().setKeepOnScreenCondition { false }

        super.onCreate(savedInstanceState)

        val viewModel = getViewModel<MainViewModel>()

        val securityViewModel = getViewModel<SecurityViewModel>()
        instance = this@MainActivity

        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        enableEdgeToEdge()

        setContent {
            val navController: NavHostController = rememberNavController()
            // rememberSaveable keeps the flag across recreation with saved state, so the fetch
            // below is not repeated then or on recomposition.
            var mainActivityViewModelInitialized by rememberSaveable { mutableStateOf(false) }

            if (!mainActivityViewModelInitialized) {
                // Runs directly during composition, not inside an effect; only the flag set on the
                // next line stops repeats.
                viewModel.fetchRequest(securityViewModel)
                mainActivityViewModelInitialized = true
            }

            // Handles the intent the activity was launched with once the navigation graph exists;
            // runs again only when a recomposition sees a different intent object.
            val startDestination = viewModel.showScreen.collectAsStateWithLifecycle().value
            // With showScreen still null the effect does nothing; when it turns non-null the key
            // change reruns the effect and the intent is routed.
            DisposableEffect(intent, startDestination) {
                if (startDestination != null) handleIntent(intent, navController)
                // Nothing was registered, so there is nothing to release.
                onDispose { }
            }

            // The root content routes the intents delivered while the activity is alive.
            MainActivityContent(viewModel, this, securityViewModel).Content(navController)
        }
    }

    // Opens the request screen unless it is already the current destination
    fun handleIntent(intent: Intent, navController: NavController) {
        // A null action falls through to the empty else branch.
        val action = intent.action
        when (action) {
            "new_request" -> {
                if (navController.currentDestination?.hasRoute<RequestScreenDestination>() == true ) return

                navController.navigate(RequestScreenDestination) {
                    // popUpTo with inclusive removes any earlier request entry, so the back stack
                    // holds one request screen.
                    popUpTo(RequestScreenDestination) { inclusive = true }
                }
            }
            else -> {}
        }
    }
}


/**
 * Provides the current NavController to nested composables.
 */
val LocalNavController = staticCompositionLocalOf<NavController> { error("CompositionLocal LocalNavController not present") }

/**
 * Content below this reads navController from LocalNavController; outside any provider, that
 * lookup hits the error lambda and throws.
 */
@Composable
fun NavigationProvider(
    navController: NavController,
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(LocalNavController provides navController, content)
}


@Composable
fun PostIdThemePreview(content: @Composable () -> Unit) {
    // Supplies a fresh controller so previewed composables that read LocalNavController do not
    // throw.
    CompositionLocalProvider(LocalNavController provides rememberNavController()) {
        PostIdTheme {
            content()
        }
    }
}


/**
 * Requests the notification permission once on launch (Android 13 and newer only).
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun NotificationPermissionLaunchApp() {
    // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions get null and
    // ask nothing.
    val notificationPermissionState = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        rememberPermissionState(
            Manifest.permission.POST_NOTIFICATIONS
        )
    } else {
        null
    }
    // A constant key launches the request once each time this enters composition; the safe call
    // skips it when the state is null.
    LaunchedEffect(key1 = true) {
        notificationPermissionState?.launchPermissionRequest()
    }
}
