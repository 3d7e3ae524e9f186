package cz.dorrovel.app.ui.smsCheck

import androidx.compose.animation.core.Animatable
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
import cz.dorrovel.app.R
import cz.dorrovel.app.ui.LocalNavController
import cz.dorrovel.app.ui.PostIdThemePreview
import cz.dorrovel.app.ui.composables.LoadingBar
import cz.dorrovel.app.ui.composables.PinKeyboard
import cz.dorrovel.app.ui.composables.PostIdTopAppBar
import cz.dorrovel.app.ui.login.PinKeyEvent
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * The view model gets the destination's code as its Koin parameter.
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
    // Rebuilt on every state change, with one entry per entered character; an empty code gives an
    // empty array.
    val smsCodeIndicators = smsCheckState.smsCode.toCharArray()

    val nav = LocalNavController.current

    // Remembered so the offset survives recomposition; the same instance goes to the event
    // collector and the indicator row, so either can see changes the other makes.
    val keyIconOffset = remember { Animatable(0f) }
    val vibrator = LocalView.current
    val scope = rememberCoroutineScope()

    // Handles one-off screen events emitted by the view model for the lifetime of the screen
    LaunchedEffect(true) {
        // The constant key starts collection once for this composition and cancels it when the
        // screen leaves.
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

    // Keyboard callbacks are remembered per model, so they keep the same identity across
    // recompositions.
    PostIdTopAppBar(
        title = "SMS ověření",
        icon = ImageVector.vectorResource(R.drawable.profile),
        headline = "SMS ověření",
        instruction = "Zadejte kód z SMS",
        buttons = {
            PinKeyboard(
                enterEnabled = smsCheckState.nextEnabled,
                onDigit = remember(model) { { digit -> model.onEvent(PinKeyEvent.add(digit)) } },
                onDelete = remember(model) { { model.onEvent(PinKeyEvent.remove()) } },
                onNext = remember(model) { { model.onEvent(PinKeyEvent.next()) } },
                actionIcon = ImageVector.vectorResource(R.drawable.enter),
                actionContentDescription = "Znovu zaslat SMS kód",
                onAction = remember(model) { { model.newSMS() } },
            ) {
                smsCodeIndicator(keyIconOffset, smsCodeIndicators)
            }
        },
    )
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
