/*
 * Builds the app's navigation graph once the main view model has published a start destination.
 * The start route is read from showScreen as lifecycle-aware state, so later emissions recompose
 * the host with the new value. Plain screens, one full-width dialog and two nested graphs (login
 * and tutorial) are registered by their destination types. Screens that take arguments decode them
 * from their back stack entry.
 */
package cz.dorrovel.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog
import androidx.navigation.navigation
import androidx.navigation.toRoute
import cz.dorrovel.app.ui.About.AboutScreen
import cz.dorrovel.app.ui.About.AboutScreenDestination
import cz.dorrovel.app.ui.biometric.BiometricScreen
import cz.dorrovel.app.ui.biometric.BiometricScreenDestination
import cz.dorrovel.app.ui.createPin.CreatePinScreen
import cz.dorrovel.app.ui.createPin.CreatePinScreenDestination
import cz.dorrovel.app.ui.fullScreenDialog.FullScreenDialogScreen
import cz.dorrovel.app.ui.fullScreenDialog.FullScreenDialogScreenDestination
import cz.dorrovel.app.ui.login.LoginScreen
import cz.dorrovel.app.ui.login.LoginScreenDestination
import cz.dorrovel.app.ui.newDevice.NewDeviceScreen
import cz.dorrovel.app.ui.newDevice.NewDeviceScreenDestination
import cz.dorrovel.app.ui.pin.PinScreen
import cz.dorrovel.app.ui.pin.PinScreenDestination
import cz.dorrovel.app.ui.profile.ProfileScreen
import cz.dorrovel.app.ui.profile.ProfileScreenDestination
import cz.dorrovel.app.ui.qrScanner.QRScannerScreen
import cz.dorrovel.app.ui.qrScanner.QRScannerScreenDestination
import cz.dorrovel.app.ui.request.RequestScreen
import cz.dorrovel.app.ui.request.RequestScreenDestination
import cz.dorrovel.app.ui.screens.ScreensScreen
import cz.dorrovel.app.ui.screens.ScreensScreenDestination
import cz.dorrovel.app.ui.smsCheck.SmsCheckScreen
import cz.dorrovel.app.ui.smsCheck.SmsCheckScreenDestination
import cz.dorrovel.app.ui.welcome.WelcomeScreen
import cz.dorrovel.app.ui.welcome.WelcomeScreenDestination

@Composable
internal fun OnCreateNavHost(
    mainActivityViewModel: MainViewModel,
    navController: NavHostController,
) {
    // The graph is built only once the start screen is known
    val startDestination = mainActivityViewModel.showScreen.collectAsStateWithLifecycle().value
    // While showScreen is still null nothing is composed, so no screen appears until the view
    // model sets a start destination.
    if (startDestination != null) {
        NavHost(
            navController = navController,
            startDestination = startDestination,
        ) {
            composable<ScreensScreenDestination> { ScreensScreen() }
            composable<WelcomeScreenDestination> { WelcomeScreen() }
            // toRoute() rebuilds the typed CreatePinScreenDestination from the entry's arguments,
            // which gives the screen its navigation parameters.
            composable<CreatePinScreenDestination> { CreatePinScreen(it.toRoute()) }
            composable<ProfileScreenDestination> { ProfileScreen() }
            composable<RequestScreenDestination> { RequestScreen() }
            composable<AboutScreenDestination> { AboutScreen() }
            composable<NewDeviceScreenDestination> { NewDeviceScreen() }
            composable<QRScannerScreenDestination> { QRScannerScreen(it.toRoute()) }
            composable<PinScreenDestination> { PinScreen(it.toRoute()) }
            // This destination is registered as a dialog rather than a screen, and
            // usePlatformDefaultWidth = false lets its content span the whole window width instead
            // of the platform's default dialog width.
            dialog<FullScreenDialogScreenDestination>(dialogProperties = DialogProperties(usePlatformDefaultWidth = false)) { FullScreenDialogScreen(it.toRoute()) }

            // Navigating to LoginGraphDestination opens WelcomeScreen first. Welcome is also
            // registered at top level, so the same screen exists both inside and outside this
            // graph.
            navigation<LoginGraphDestination>(startDestination = WelcomeScreenDestination) {
                composable<WelcomeScreenDestination> { WelcomeScreen() }
                composable<LoginScreenDestination> { LoginScreen() }
                composable<SmsCheckScreenDestination> { SmsCheckScreen(it.toRoute()) }
            }

            // Navigating to TutorialGraphDestination opens CreatePinScreen with its argument set
            // to false, and BiometricScreen sits in the same nested graph.
            navigation<TutorialGraphDestination>(startDestination = CreatePinScreenDestination(false)) {
                composable<CreatePinScreenDestination> { CreatePinScreen(it.toRoute()) }
                composable<BiometricScreenDestination> { BiometricScreen() }
            }
        }
    }
}
