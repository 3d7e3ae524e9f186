/*
 * Runs a two-step PIN creation screen, where the user types a new PIN and then types it again.
 * CreatePinScreen reads pinState from CreatePinViewModel to choose which entry is shown and sends
 * key presses back to it as PinKeyEvent values. The view model replies through sharedFlow with
 * NextScreen or ShakePin. ShakePin calls animateText, which plays shakeKeyframes on one Animatable
 * offset that only the second entry's content receives, and also fires haptic feedback.
 */
package cz.dorrovel.app.ui.createPin

import android.os.Build
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.activity.ComponentActivity
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.keyframes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.vectorResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import cz.dorrovel.app.R
import cz.dorrovel.app.SecurityEvent
import cz.dorrovel.app.SecurityViewModel
import cz.dorrovel.app.ui.LocalNavController
import cz.dorrovel.app.ui.biometric.BiometricScreenDestination
import cz.dorrovel.app.ui.composables.PinKeyboard
import cz.dorrovel.app.ui.composables.CenteredPointBox
import cz.dorrovel.app.ui.composables.PostIdTopAppBar
import cz.dorrovel.app.ui.createPin.CreatePinViewModel.CreatePinScreenEvents.*
import cz.dorrovel.app.ui.login.PinKeyEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel

/**
 * The security view model is taken from the hosting activity's store, so the Authorize event
 * reaches the same instance that other screens under that activity use.
 */
@Composable
fun CreatePinScreen(
    args: CreatePinScreenDestination,
    createPinViewModel: CreatePinViewModel = koinViewModel(),
    securityViewModel: SecurityViewModel = koinViewModel(viewModelStoreOwner = LocalContext.current as ComponentActivity),
) {
    val state by createPinViewModel.pinState.collectAsStateWithLifecycle()
    // Starts as null until the flow emits, so the log line below prints null while nothing is
    // stored.
    val savePin = createPinViewModel.savedPin.collectAsStateWithLifecycle(null)

    val coroutineScope = rememberCoroutineScope()
    val currentView = LocalView.current

    // Remembered so the shake position survives recomposition; it rests at 0 and is only displaced
    // while a shake runs.
    val offset = remember {
        Animatable(0f)
    }

    // The PIN itself is never printed, only whether one is stored
    println("XXXX PIN ${savePin.value?.let { "****" }}")

    val navigator = LocalNavController.current

    // A constant key starts this collector once when the screen enters composition and keeps it
    // through recompositions, so each event is handled a single time.
    LaunchedEffect(true) {
        createPinViewModel.sharedFlow.collect {
            when (it) {
                is NextScreen -> {
                    // The PIN is saved and the user has just typed it twice.
                    securityViewModel.onEvent(SecurityEvent.Authorize(true))
                    // A change of PIN goes back where it was asked for; the tutorial goes on to
                    // biometrics.
                    if (args.changePin) {
                        navigator.popBackStack()
                    } else {
                        navigator.navigate(BiometricScreenDestination)
                    }
                }
                is ShakePin -> animateText(offset, coroutineScope, currentView)
            }
        }
    }

    // The view model's state decides which entry is active, so backspace and next act on pin1 or
    // pin2 accordingly.
    if (state.isFirstScreen) {
        // Only the array's size reaches the content, so just the count of typed characters is
        // shown, never the digits.
        val charPatterns = state.pin1.toCharArray()
        PostIdTopAppBar(
            title = "Založení PINu",
            subtitle = "Zadejte svůj nový PIN.",
            icon = ImageVector.vectorResource(R.drawable.hashtag),
            content = {

                PinKeyboard(
                    onKeyClick = { number -> createPinViewModel.onEvent(PinKeyEvent.add(number)) },
                    onBackspaceClick = { createPinViewModel.onEvent(PinKeyEvent.remove()) },
                    onNextClick = { createPinViewModel.onEvent(PinKeyEvent.next()) },
                    enableRightKey = state.pin1.length == 4,
                    rightKeyboardIcon = ImageVector.vectorResource(R.drawable.enter),
                    content = {
                        firstPinContent(charPatterns)
                    },
                )
            },
        )
    } else {
        val charPatterns = state.pin2.toCharArray()
        PostIdTopAppBar(
            title = "Založení PINu",
            subtitle = "Zadejte svůj nový PIN podruhé.",
            icon = ImageVector.vectorResource(R.drawable.hashtag),
            content = {

                PinKeyboard(
                    onKeyClick = { number -> createPinViewModel.onEvent(PinKeyEvent.add(number)) },
                    onBackspaceClick = { createPinViewModel.onEvent(PinKeyEvent.remove()) },
                    onNextClick = { createPinViewModel.onEvent(PinKeyEvent.next()) },
                    enableRightKey = state.pin2.length == 4,
                    rightKeyboardIcon = ImageVector.vectorResource(R.drawable.enter),
                    content = {
                        secondPinContent(offset, charPatterns)
                    },
                )
            },
        )
    }
}


/**
 * The animation is launched in the given scope so the caller returns at once, while the haptic
 * feedback fires right away; passing no view skips the haptics.
 */
fun animateText(offset: Animatable<Float, AnimationVector1D>, coroutineScope: CoroutineScope, view: View? = null) {
    coroutineScope.launch {
        offset.animateTo(0f, shakeKeyframes)
    }

   view?.let {
       // HapticFeedbackConstants.REJECT exists only from API 30, so older devices fall back to
       // LONG_PRESS.
       if (Build.VERSION.SDK_INT >= 30) {
           it.performHapticFeedback(HapticFeedbackConstants.REJECT)
       } else {
           it.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
       }
   }
}

/**
 * Worked timing: each step is at 800 / 10 * i, so the keyframes fall at 80, 160 … 640 ms. By i % 3
 * they take the values -4, 0, 4, -4, 0, 4, -4, 0. From 640 ms the offset stays at the target 0
 * until 800 ms.
 */
private val shakeKeyframes: AnimationSpec<Float> = keyframes {
    val duration = 800
    durationMillis = duration
    for (i in 1..8) {
        (if (i % 3 == 1) -4f else if (i % 3 == 0) 4f else 0f).at(duration / 10 * i)
            .using(FastOutLinearInEasing)

    }
}

/**
 * Four dots for the first entry of the new PIN.
 */
@Composable
fun firstPinContent(pin: CharArray) {
    CenteredPointBox(pin.size)
}

/**
 * Four dots for the second entry, shaken when it does not match the first.
 */
@Composable
fun secondPinContent(offset: Animatable<Float, AnimationVector1D>, pin: CharArray) {
    // The offset comes from the screen's remembered Animatable, so a ShakePin event moves this
    // entry and never the first one.
    CenteredPointBox(pin.size, shake = offset)
}
