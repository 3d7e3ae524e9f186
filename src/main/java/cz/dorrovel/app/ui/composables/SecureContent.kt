/*
 * Gates content on authorization state from an activity-scoped SecurityViewModel, so every screen
 * in the activity shares one instance. While unauthorized, nothing is drawn and the PIN screen is
 * opened.
 */
package cz.dorrovel.app.ui.composables

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import cz.dorrovel.app.SecurityViewModel
import cz.dorrovel.app.ui.LocalNavController
import cz.dorrovel.app.ui.pin.PinScreenDestination
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun SecureContent(model: SecurityViewModel = koinViewModel(viewModelStoreOwner = LocalContext.current as ComponentActivity), content: @Composable () -> Unit) {
    val isAuthorized by model.isAuthorized.collectAsStateWithLifecycle()
    val controller = LocalNavController.current
    // Send the user to the PIN screen whenever authorization is lost
    LaunchedEffect(isAuthorized) {
        if (!isAuthorized) {
            controller.navigate(PinScreenDestination(changePin = false))
        }
    }
    if (isAuthorized) {
        content()
    }
}
