/*
 * Runs the PIN lock screen, where the user unlocks with a typed PIN or a biometric prompt.
 * PinScreen collects the view model's state for the keyboard and dots, then collects the view
 * model's one-off events through PinScreenEventCollector, which turns them into navigation, a
 * shake or a prompt. Biometric checks are asked for on each resume and whenever no prompt result
 * is held, and a biometric success fills the PIN through PinKeyEvent.addAll. BackPressHandler and
 * ComposableLifecycle tie a back callback or a lifecycle observer to the composition and remove it
 * on dispose.
 */
package cz.dorrovel.app.ui.pin

import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.vectorResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import cz.dorrovel.app.R
import cz.dorrovel.app.SecurityEvent
import cz.dorrovel.app.SecurityViewModel
import cz.dorrovel.app.ui.LocalNavController
import cz.dorrovel.app.ui.MainActivity
import cz.dorrovel.app.ui.composables.PinKeyboard
import cz.dorrovel.app.ui.composables.CenteredPointBox
import cz.dorrovel.app.ui.createPin.CreatePinScreenDestination
import cz.dorrovel.app.ui.createPin.animateText
import cz.dorrovel.app.ui.composables.PostIdTopAppBar
import cz.dorrovel.app.ui.login.PinKeyEvent
import cz.dorrovel.app.utils.BiometricPromptManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun PinScreen(
    args: PinScreenDestination,
    viewModel: PinScreenViewModel = koinViewModel(),
    securityViewModel: SecurityViewModel = koinViewModel(
        viewModelStoreOwner = LocalContext.current as ComponentActivity
    ),
) {
    /**
     * STATE
     */
    val state = viewModel.pinState.collectAsStateWithLifecycle().value
    // The empty lambda consumes the system back press, so back does nothing while this screen is
    // composed.
    BackPressHandler(onBackPressed = {})
    /**
     * ANIMATION ANIMATABLE
     */
    val view = LocalView.current
    val coroutineScope = rememberCoroutineScope()
    // Offset shared by the dots and the failure handler; it starts at 0 and survives
    // recomposition.
    val shakeOffset = remember { Animatable(0f) }

    /**
     * BIOMETRIC MANAGER
     */
    // Throws ClassCastException unless the screen is hosted in MainActivity, which owns the prompt
    // manager.
    val promptManager = (LocalContext.current as MainActivity).promptManager
    // Holds null until the prompt manager emits a result, and the effect further down treats that
    // null as a cue to check biometrics.
    val biometricResult by promptManager.promptResults.collectAsState(
        initial = null
    )
    // Read once at first composition; later changes to biometricState are not seen by this screen.
    val biometricState = remember {
        promptManager.biometricState
    }
    val navController = LocalNavController.current

    /**
     * EVENT
     */

    LaunchedEffect(true) {
        // The key true never changes, so this runs once per entry into composition and reports a
        // missing biometric setup before any events are collected.
        if (biometricState !is BiometricPromptManager.BiometricResult.AuthenticationSet) {
            viewModel.noBiometricFunction()
        }
        // collect suspends for as long as the effect lives, so no code after it would run; the
        // collector keeps the values captured at this point.
        viewModel.sharedFlow.collect(
            PinScreenEventCollector(
                securityViewModel,
                navController,
                args,
                shakeOffset,
                coroutineScope,
                view,
                viewModel,
                promptManager
            )
        )
    }

    // ON_RESUME arrives on first start and again on each return to the foreground, so the
    // biometric check repeats every time.
    ComposableLifecycle { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                viewModel.showBiometricAndCheck()
            }

            else -> {}
        }
    }

    // Reruns on every change of prompt result: success fills the whole PIN, null (the initial
    // value) triggers a check, and any other result is ignored.
    LaunchedEffect(biometricResult) {
        if (biometricResult == BiometricPromptManager.BiometricResult.AuthenticationSuccess) {
            viewModel.onEvent(PinKeyEvent.addAll())
        }
        if (biometricResult == null) {
            viewModel.showBiometricAndCheck()
        }
    }

    PostIdTopAppBar(
        showBack = false,
        icon = ImageVector.vectorResource(R.drawable.hashtag),
        title = "PIN / Face ID",
        subtitle = "Zadejte PIN nebo zvolte ověření pomoci Face ID.",
    ) {
        // The positional boolean shows the biometric option only when both state flags are true.
        PinKeyboard(onKeyClick = {
            viewModel.onEvent(PinKeyEvent.add(it))
        }, onBackspaceClick = {
            viewModel.onEvent(PinKeyEvent.remove())
        }, onNextClick = {
            viewModel.onEvent(PinKeyEvent.next())
        },
            state.biometricEnabled
                    && state.biometricFunctionEnabled,
            content = {
                PinScreenKeyboardContent(
                    state = state,
                    shakeOffset = shakeOffset
                )
            })
    }
}


@Composable
fun BackPressHandler(
    backPressedDispatcher: OnBackPressedDispatcher? =
        LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher,
    onBackPressed: () -> Unit
) {
    // The callback is made once, so this keeps it calling the newest lambda rather than the one
    // from the first composition.
    val currentOnBackPressed by rememberUpdatedState(newValue = onBackPressed)

    val backCallback = remember {
        // Enabled from the start, so it intercepts back as soon as it is added.
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                currentOnBackPressed()
            }
        }
    }

    // Re-registers when the dispatcher changes and removes the callback on dispose; with no
    // dispatcher owner nothing is added.
    DisposableEffect(key1 = backPressedDispatcher) {
        backPressedDispatcher?.addCallback(backCallback)

        onDispose {
            backCallback.remove()
        }
    }

}

@Composable
fun ComposableLifecycle(
    lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current,
    onEvent: (LifecycleOwner, Lifecycle.Event) -> Unit
) {
    // Adding an observer replays events up to the current state, so an owner that is already
    // resumed delivers ON_RESUME at once.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { source, event ->
            onEvent(source, event)
        }

        lifecycleOwner.lifecycle.addObserver(observer)

        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
}

/**
 * The one-off events of the PIN lock screen.
 */
class PinScreenEventCollector(
    private val securityViewModel: SecurityViewModel,
    private val navController: NavController,
    private val args: PinScreenDestination,
    private val shakeOffset: Animatable<Float, AnimationVector1D>,
    private val coroutineScope: CoroutineScope,
    private val view: View,
    private val viewModel: PinScreenViewModel,
    private val promptManager: BiometricPromptManager,
) : FlowCollector<PinScreenViewModel.PinScreenEvents> {
    /**
     * Events are handled one at a time, so the wait in PinFailed holds back the next event by 800
     * ms.
     */
    override suspend fun emit(value: PinScreenViewModel.PinScreenEvents) {
        when (value) {
            // For a change of PIN the right PIN leads on to the new one, otherwise it lets the
            // user in and returns to the screen that asked for it.
            is PinScreenViewModel.PinScreenEvents.PinSuccess -> if (args.changePin) {
                navController.navigate(CreatePinScreenDestination(changePin = true)) {
                    // Inclusive removes this screen as well, so back from the new-PIN screen does
                    // not return here.
                    popUpTo(args) { inclusive = true }
                }
            } else {
                // Marks the session authorized before popping back to the screen that asked for
                // the PIN.
                securityViewModel.onEvent(SecurityEvent.Authorize(true))
                navController.popBackStack()
            }

            is PinScreenViewModel.PinScreenEvents.PinFailed -> {
                animateText(shakeOffset, coroutineScope, view)
                // Leaves the wrong digits on screen for 800 ms while the shake plays, then clears
                // them.
                delay(800)
                viewModel.onEvent(PinKeyEvent.removeAll())
            }

            is PinScreenViewModel.PinScreenEvents.ShowBiometric ->
                promptManager.showBiometricPrompt(
                    title = "Přihlášení",
                    description = "Ověřte svou totožnost biometrikou."
                )
        }
    }
}

/**
 * Four dots for the PIN, shaken when it is wrong.
 */
@Composable
fun PinScreenKeyboardContent(state: PinState, shakeOffset: Animatable<Float, AnimationVector1D>) {
    // Only the number of typed digits is passed, so the dots show progress but never the digits
    // themselves.
    CenteredPointBox(state.pin.length, shake = shakeOffset)
}
