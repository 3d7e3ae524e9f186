/*
 * Lists the actions the biometric view model handles: turning biometrics on, moving on, and
 * resuming with a prompt result.
 */
package cz.dorrovel.app.ui.biometric

import cz.dorrovel.app.utils.BiometricPromptManager

sealed class BiometricEvent {
    data object ActivateBiometric : BiometricEvent()
    data object GoToNextScreen : BiometricEvent()
    data class Resume(val biometricResult: BiometricPromptManager.BiometricResult?): BiometricEvent()
}
