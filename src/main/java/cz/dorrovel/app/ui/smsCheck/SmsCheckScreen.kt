/*
 * Shows the SMS code check screen, where a PIN keyboard sends digit, backspace and next events to
 * SmsCheckViewModel and the dots show the code held in its state. One-off events from the model's
 * shared flow go to ScreenEventCollector, which is started once for the screen. It opens an error
 * dialog, shakes and clears a wrong code, or goes to the tutorial graph after removing the login
 * graph from the back stack. The preview builds the same layout with empty handlers and a fixed
 * code.
 */
package cz.dorrovel.app.ui.smsCheck

import android.view.View
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import cz.dorrovel.app.R
import cz.dorrovel.app.ui.LocalNavController
import cz.dorrovel.app.ui.LoginGraphDestination
import cz.dorrovel.app.ui.TutorialGraphDestination
import cz.dorrovel.app.ui.PostIdThemePreview
import cz.dorrovel.app.ui.composables.LoadingBar
import cz.dorrovel.app.ui.composables.PinKeyboard
import cz.dorrovel.app.ui.composables.CenteredPointBox
import cz.dorrovel.app.ui.composables.PostIdTopAppBar
import cz.dorrovel.app.ui.createPin.animateText
import cz.dorrovel.app.ui.fullScreenDialog.FullScreenDialogScreenDestination
import cz.dorrovel.app.ui.login.PinKeyEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Koin creates the view model with the destination's code as its parameter, so the check uses the
 * code passed in through navigation.
 */
@Composable
fun SmsCheckScreen(
    destination: SmsCheckScreenDestination,
    model: SmsCheckViewModel =
        koinViewModel(
            parameters = { parametersOf(destination.code) },
        ),
) {
    val smsCheckState by model.smsCheckState.collectAsStateWithLifecycle()
    // There is one dot per entered character, so "12" gives two dots and an empty code gives none.
    val smsCodeIndicators = smsCheckState.smsCode.toCharArray()

    val nav = LocalNavController.current

    // This horizontal offset starts at zero and is shared by the dots and the collector, which
    // moves it during the shake.
    val keyIconOffset = remember { Animatable(0f) }
    // The current View is passed on as the vibrator for the wrong-code shake.
    val vibrator = LocalView.current
    val scope = rememberCoroutineScope()

    // Handles one-off screen events emitted by the view model for the lifetime of the screen
    LaunchedEffect(true) {
        // The constant key true means recomposition does not restart this collector.
        model.sharedFlow.collect(
            ScreenEventCollector(
                navController = nav,
                keyIconOffset = keyIconOffset,
                scope = scope,
                vibrator = vibrator,
                model = model,
            ),
        )
    }

    PostIdTopAppBar(
        title = "SMS ověření",
        icon = ImageVector.vectorResource(R.drawable.profile),
        subtitle = "Zadejte kód z SMS",
        content = {
            PinKeyboard(
                enableRightKey = smsCheckState.nextEnabled,
                onKeyClick = remember(model) { { digit -> model.onEvent(PinKeyEvent.add(digit)) } },
                onBackspaceClick = remember(model) { { model.onEvent(PinKeyEvent.remove()) } },
                onNextClick = remember(model) { { model.onEvent(PinKeyEvent.next()) } },
                rightKeyboardIcon = ImageVector.vectorResource(R.drawable.enter),
                buttonText = "Znovu zaslat SMS kód",
                buttonAction = remember(model) { { model.newSMS() } },
            ) {
                // The dots are drawn in the keyboard's trailing content slot.
                smsCodeIndicator(keyIconOffset, smsCodeIndicators)
            }
        },
    )
    // The loading bar appears only while the state reports loading.
    if (smsCheckState.isLoading) {
        println("XXX loading")
        LoadingBar()
    }
}

@PreviewLightDark
@Composable
fun SmsCheckScreenPreview() = PostIdThemePreview {
    SmsCheckScreenPreviewContent()
}

/**
 * Six dots for the SMS code, moved sideways by the shake of a wrong code.
 */
@Composable
fun smsCodeIndicator(offset: Animatable<Float, AnimationVector1D>, smsCode: CharArray) {
    // The code's length is passed as the point count, together with the shared offset.
    CenteredPointBox(smsCode.size, 5, offset)
}

/**
 * The one-off events of the SMS check: the error dialog, the shake and clearing of a wrong code,
 * and the tutorial (PIN creation) once the device is registered.
 */
class ScreenEventCollector(
    private val navController: NavController,
    private val keyIconOffset: Animatable<Float, AnimationVector1D>,
    private val scope: CoroutineScope,
    private val vibrator: View,
    private val model: SmsCheckViewModel,
) : FlowCollector<SmsCheckViewModel.ScreenEvents> {
    /**
     * emit runs in the collecting coroutine, so the delay below also holds back any later events
     * until it ends.
     */
    override suspend fun emit(value: SmsCheckViewModel.ScreenEvents) {
        when (value) {
            is SmsCheckViewModel.ScreenEvents.ShowDialogEvent ->
                navController.navigate(FullScreenDialogScreenDestination(value.title, value.message))

            SmsCheckViewModel.ScreenEvents.WrongCodeEvent -> {
                // The shake is launched in the remembered scope, so it runs while this coroutine
                // waits.
                animateText(keyIconOffset, scope, vibrator)
                delay(800)
                // The code is cleared after 800 ms, so the wrong digits stay visible while the
                // shake plays.
                model.onEvent(PinKeyEvent.removeAll())
            }

            SmsCheckViewModel.ScreenEvents.GoToNextScreenEvent ->
                navController.navigate(TutorialGraphDestination) {
                    // Because inclusive is true, the login graph itself is also removed, so going
                    // back from the tutorial does not return to this screen.
                    popUpTo(LoginGraphDestination) { inclusive = true }
                }
        }
    }
}

@Composable
fun SmsCheckScreenPreviewContent() {
    PostIdTopAppBar(title = "SMS ověření", subtitle = "Zadejte kód z SMS") {
        PinKeyboard(onKeyClick = {}, onBackspaceClick = {}, onNextClick = {}) {
            // The preview has no view model, and the three-character code draws three dots at
            // rest.
            smsCodeIndicator(remember { Animatable(0f) }, "123".toCharArray())
        }
    }
}
