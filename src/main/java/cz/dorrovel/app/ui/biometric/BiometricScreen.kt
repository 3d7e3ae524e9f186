/*
 * Offers biometric activation at the end of the tutorial. The button opens the system prompt
 * through the activity's BiometricPromptManager, the prompt's results go to BiometricViewModel as
 * events, and the view model's shared flow triggers the navigation. Both collectors start once
 * when the screen enters composition and stop when it leaves.
 */
package cz.dorrovel.app.ui.biometric

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import cz.dorrovel.app.R
import cz.dorrovel.app.ui.LocalNavController
import cz.dorrovel.app.ui.MainActivity
import cz.dorrovel.app.ui.TutorialGraphDestination
import cz.dorrovel.app.ui.composables.PostIdButton
import cz.dorrovel.app.ui.composables.PostIdButtonOutline
import cz.dorrovel.app.ui.composables.PostIdTopAppBar
import cz.dorrovel.app.ui.request.RequestScreenDestination
import cz.dorrovel.app.utils.BiometricPromptManager.BiometricResult
import org.koin.compose.viewmodel.koinViewModel

/**
 * The last step of the tutorial: turn on biometrics (after a successful prompt) or skip it. Either
 * way the tutorial is then done and the requests screen opens.
 */
@Composable
fun BiometricScreen(model: BiometricViewModel = koinViewModel()) {
    val navController = LocalNavController.current
    // The composition's context must be MainActivity itself, or this cast throws.
    val promptManager = (LocalContext.current as MainActivity).promptManager
    // Checked once and remembered, so enrolling a biometric while the screen is shown does not
    // reveal the button until the screen is composed again.
    val available = remember { promptManager.biometricState is BiometricResult.AuthenticationSet }

    LaunchedEffect(true) {
        model.sharedFlow.collect {
            when (it) {
                BiometricViewModel.ScreenEvents.GoToNextScreenEvent ->
                    navController.navigate(RequestScreenDestination) {
                        // Because the tutorial graph is removed from the back stack, Back from the
                        // requests screen does not return into the tutorial.
                        popUpTo(TutorialGraphDestination) { inclusive = true }
                    }
            }
        }
    }
    LaunchedEffect(true) {
        promptManager.promptResults.collect { result ->
            model.onEvent(BiometricEvent.Resume(result))
            if (result == BiometricResult.AuthenticationSuccess) {
                model.onEvent(BiometricEvent.ActivateBiometric)
                model.onEvent(BiometricEvent.GoToNextScreen)
            }
        }
    }

    PostIdTopAppBar(
        icon = ImageVector.vectorResource(R.drawable.keaboard_face_id),
        title = "Biometrie",
        subtitle = "Chcete se přihlašovat otiskem prstu nebo obličejem?",
    ) {
        Column(modifier = Modifier.padding(horizontal = 24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            if (available) {
                PostIdButton(text = "Aktivovat", onClick = {
                    promptManager.showBiometricPrompt(title = "Biometrie", description = "Ověřte se pro aktivaci.")
                })
            }
            PostIdButtonOutline(text = "Přeskočit", onClick = { model.onEvent(BiometricEvent.GoToNextScreen) })
        }
    }
}
