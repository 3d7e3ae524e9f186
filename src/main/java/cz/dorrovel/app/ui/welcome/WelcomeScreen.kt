/*
 * Shows a top bar holding only the logo for two seconds, then navigates to login and drops itself
 * from the back stack. The navigation controller is read from a composition local, so any caller
 * must provide one. The preview does this with a freshly remembered controller.
 */
package cz.dorrovel.app.ui.welcome

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.navigation.compose.rememberNavController

import cz.dorrovel.app.R
import cz.dorrovel.app.ui.LocalNavController
import cz.dorrovel.app.ui.composables.PostIdTopAppBar
import cz.dorrovel.app.ui.login.LoginScreenDestination

import kotlinx.coroutines.delay

@Composable
fun WelcomeScreen() {
    val navController = LocalNavController.current

    // Show the welcome screen briefly, then move on to login
    LaunchedEffect(true) {
        // Keyed on the constant true, the effect starts once when the screen enters composition,
        // and recomposition does not restart it. Leaving composition earlier cancels the delay, so
        // the navigation is skipped.
        delay(2000)

        // The welcome screen leaves the back stack, so back on login leaves the app.
        navController.navigate(LoginScreenDestination) {
            popUpTo(WelcomeScreenDestination) { inclusive = true }
        }
    }

    // The trailing lambda is empty, so the bar carries nothing besides the logo.
    PostIdTopAppBar(
        false,
        icon = ImageVector.vectorResource(R.drawable.headerlogo),
        contentDescription = "Logo Acme"
    ) {
    }

}

@Preview
@Composable
fun WelcomeScreenPreview() {
    // WelcomeScreen reads LocalNavController, so the preview must supply a controller through this
    // provider.
    CompositionLocalProvider(LocalNavController provides rememberNavController()) {
        WelcomeScreen()
    }
}
