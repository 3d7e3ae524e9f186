package cz.dorrovel.app.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.util.Consumer
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import cz.dorrovel.app.SecurityViewModel
import cz.dorrovel.app.ui.request.RequestScreenDestination
import cz.dorrovel.app.utils.BiometricPromptManager
import org.koin.androidx.viewmodel.ext.android.getViewModel

class MainActivity : FragmentActivity() {
    val promptManager by lazy { BiometricPromptManager(this) }

    companion object {
        /**
         * Holds the most recently created activity; reading it before the first onCreate throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: MainActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before super.onCreate; the false condition lets the splash close on the first
        // frame instead of being held.
        installSplashScreen().setKeepOnScreenCondition { false }

        super.onCreate(savedInstanceState)

        val viewModel = getViewModel<MainViewModel>()

        val securityViewModel = getViewModel<SecurityViewModel>()
        instance = this@MainActivity

        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        enableEdgeToEdge()

        setContent {
            val navController: NavHostController = rememberNavController()
            // rememberSaveable keeps this flag across configuration changes and saved-state
            // restores, so fetchRequest runs once rather than on every recomposition.
            var mainActivityViewModelInitialized by rememberSaveable { mutableStateOf(false) }

            if (!mainActivityViewModelInitialized) {
                viewModel.fetchRequest(securityViewModel)
                mainActivityViewModelInitialized = true
            }

            // Handles the intent the activity was launched with; runs again only when a
            // recomposition sees a different intent object.
            DisposableEffect(intent) {
                handleIntent(intent, navController)
                onDispose { }
            }

            // Intents delivered while the activity is alive arrive here; the listener is removed
            // on dispose so it cannot keep using a discarded navController.
            DisposableEffect(Unit) {
                val listener = Consumer<Intent> { newIntent ->
                    handleIntent(newIntent, navController)
                }
                addOnNewIntentListener(listener)

                onDispose {
                    removeOnNewIntentListener(listener)
                }
            }

            OnCreateSurfaceContent(navController = navController, mainActivityViewModel = viewModel)
        }
    }

    // Opens the request screen unless it is already the current destination
    fun handleIntent(intent: Intent, navController: NavController) {
        val action = intent.action
        when (action) {
            "new_request" -> {
                // Avoids pushing a second request screen on top of the one already shown.
                if (navController.currentDestination?.hasRoute<RequestScreenDestination>() == true ) return

                navController.navigate(RequestScreenDestination) {
                    // Inclusive pop drops any older request entry from the back stack, so at most
                    // one copy remains.
                    popUpTo(RequestScreenDestination) { inclusive = true }
                }
            }
            else -> {}
        }
    }
}
