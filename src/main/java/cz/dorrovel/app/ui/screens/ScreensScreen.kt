/*
 * Shows a padded, vertically stacked column of labelled buttons, most of which send the app to
 * another screen through the navigation controller taken from LocalNavController. Each click calls
 * navigate with a destination value, either a bare object or a class instance carrying arguments.
 * The preview composable renders the same column inside the app theme.
 */
package cz.dorrovel.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import cz.dorrovel.app.ui.LocalNavController
import cz.dorrovel.app.ui.About.AboutScreenDestination
import cz.dorrovel.app.ui.biometric.BiometricScreenDestination
import cz.dorrovel.app.ui.composables.PostIdButton
import cz.dorrovel.app.ui.createPin.CreatePinScreenDestination
import cz.dorrovel.app.ui.login.LoginScreenDestination
import cz.dorrovel.app.ui.newDevice.NewDeviceScreenDestination
import cz.dorrovel.app.ui.profile.ProfileScreenDestination
import cz.dorrovel.app.ui.qrScanner.QRScannerScreenDestination
import cz.dorrovel.app.ui.request.RequestScreenDestination
import cz.dorrovel.app.ui.smsCheck.SmsCheckScreenDestination
import cz.dorrovel.app.ui.theme.PostIdTheme
import cz.dorrovel.app.ui.welcome.WelcomeScreenDestination

@Composable
fun ScreensScreen() {
    // The controller is read from the composition local when this function composes, and every
    // click lambda below captures that same instance.
    val navController = LocalNavController.current
    
    // Padding of 16dp surrounds the column and spacedBy puts 16dp between consecutive buttons,
    // which are aligned to the start edge.
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        PostIdButton(
            text = "checkSMS",
            onClick = { navController.navigate(SmsCheckScreenDestination("111",)) }
        )
        PostIdButton(
            text = "pin",
            onClick = { navController.navigate(CreatePinScreenDestination()) }
        )
        PostIdButton(
            text = "biometrie",
            onClick = { navController.navigate(BiometricScreenDestination) }
        )
        PostIdButton(
            text = "úvod",
            onClick = { navController.navigate(WelcomeScreenDestination) }
        )
        PostIdButton(
            text = "Přihlášení",
            onClick = { navController.navigate(LoginScreenDestination) }
        )

        PostIdButton(
            text = "Zalozeni pinu",
            onClick = {  }
        )

        // This reaches the same destination as the "biometrie" button above; only the label
        // differs.
        PostIdButton(
            text = "Aktivace face id",
            onClick = { navController.navigate(BiometricScreenDestination) }
        )

        PostIdButton(
            text = "prihlaseni qr kodem",
            onClick = { navController.navigate(QRScannerScreenDestination("")) }
        )

        PostIdButton(
            text = "Požadavky",
            onClick = { navController.navigate(RequestScreenDestination) }
        )

        PostIdButton(
            text = "Profil",
            onClick = { navController.navigate(ProfileScreenDestination) }
        )

        PostIdButton(
            text = "O aplikaci",
            onClick = { navController.navigate(AboutScreenDestination) }
        )

        PostIdButton(
            text = "Aktivovat nové zařízení",
            onClick = { navController.navigate(NewDeviceScreenDestination) }
        )
    }
}

@Preview
@Composable
fun ScreensScreenPreview() {
    // Wrapping in PostIdTheme lets the preview draw the buttons with the app's theme rather than
    // bare defaults.
    PostIdTheme {
        ScreensScreen()
    }
}
