/*
 * Login screen that turns PIN-pad taps into PinKeyEvent calls on LoginViewModel and draws its
 * state: a dot row for the entered code, the Next key enabled by the state, and a loading bar
 * while a request runs. One-shot events from the model's sharedFlow decide what happens next: open
 * a full-screen dialog, move to SMS check with the code, or shake and clear the dots on a wrong
 * code. A QR result left in the current back stack entry's saved state under "qr" is fed in as one
 * whole input.
 */
package cz.dorrovel.app.ui.login

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.delay
import org.koin.compose.viewmodel.koinViewModel
import cz.dorrovel.app.R
import cz.dorrovel.app.ui.PostIdThemePreview
import cz.dorrovel.app.ui.composables.LoadingBar
import cz.dorrovel.app.ui.composables.PinKeyboard
import cz.dorrovel.app.ui.composables.CenteredPointBox
import cz.dorrovel.app.ui.composables.PostIdTopAppBar
import cz.dorrovel.app.ui.createPin.animateText
import cz.dorrovel.app.ui.fullScreenDialog.FullScreenDialogScreenDestination
import cz.dorrovel.app.ui.LocalNavController
import cz.dorrovel.app.ui.qrScanner.QRScannerScreenDestination
import cz.dorrovel.app.ui.smsCheck.SmsCheckScreenDestination

@Composable
fun LoginScreen(model: LoginViewModel = koinViewModel()) {
    // Collection pauses while the lifecycle is below STARTED, and every new emission recomposes
    // the screen.
    val state = model.loginState.collectAsStateWithLifecycle().value
    // The number of entered characters sets how many dots CenteredPointBox fills.
    val pins = state.code.toCharArray()
    val navHost = LocalNavController.current
    // Remembered so the shake offset outlives recompositions; the wrong-code animation and the dot
    // box share this one instance.
    val animatable = androidx.compose.runtime.remember { Animatable(0f) }
    val view = LocalView.current
    val scope = rememberCoroutineScope()
    // Start listening for data pass from qr screen
    val savedStateHandle = navHost.currentBackStackEntry?.savedStateHandle
    // A constant key starts the collector once when the screen enters composition and keeps it
    // running through recompositions.
    LaunchedEffect(key1 = true) {
        model.sharedFlow.collect {
            when (it) {
                is LoginViewModel.ScreenEvents.ShowDialogEvent -> {
                    navHost.navigate(
                        FullScreenDialogScreenDestination(
                            dialogTitle = it.title,
                            dialogText = it.message
                        )
                    )
                }

                is LoginViewModel.ScreenEvents.GoToNextScreenEvent -> {
                    // The entered code travels with the destination so the SMS check screen gets
                    // it.
                    navHost.navigate(
                        SmsCheckScreenDestination(it.code)
                    )
                }

                is LoginViewModel.ScreenEvents.WrongCodeEvent -> {
                    animateText(animatable, scope, view)
                    // Clearing only after 800 ms keeps the entered dots visible during the shake;
                    // the collector stays suspended meanwhile, so later events wait.
                    delay(800)
                    model.onEvent(PinKeyEvent.removeAll())
                }
            }
        }
    }

    // Listen for QR code passed back from the QR screen
    val qrCode = savedStateHandle?.remove<String>("qr")
    // remove() hands the value back only once, so later recompositions read null and the effect
    // does nothing.
    LaunchedEffect(qrCode) {
        if (qrCode != null) {
            println("XXX LoginScreen Saved instance")
            // The whole scanned payload is entered in one event rather than key by key.
            model.onEvent(PinKeyEvent.inputAll(qrCode))
        }
    }
    PostIdTopAppBar(
        icon = ImageVector.vectorResource(R.drawable.profile),
        title = "Přihlášení",
        subtitle = "Zadejte přihlašovací kód nebo zvolte přihlášení QR kódem.",
        content = {
            PinKeyboard(
                onKeyClick = {
                    model.onEvent(PinKeyEvent.add(it))
                },
                onBackspaceClick = {
                    model.onEvent(PinKeyEvent.remove())
                },
                onNextClick = {
                    model.onEvent(PinKeyEvent.next())
                },
                enableRightKey = state.nextEnabled,
                rightKeyboardIcon = ImageVector.vectorResource(R.drawable.enter),
                buttonText = "Přihlásit QR kódem",
                buttonAction = {
                    navHost.navigate(QRScannerScreenDestination("postid://auth"))
                },
            ) {
                // Six dots for the activation code, moved sideways by the shake of a wrong code.
                CenteredPointBox(pins.size, 5, animatable)
            }
        }
    )
    // The bar is composed only while the state reports loading, so it disappears as soon as the
    // flag clears.
    if (state.isLoading) {
        println("XXX loading")
        LoadingBar()
    }
}

@Preview
@Composable
fun LoginScreenPreview() {
    PostIdThemePreview {
        LoginScreen()
    }
}
