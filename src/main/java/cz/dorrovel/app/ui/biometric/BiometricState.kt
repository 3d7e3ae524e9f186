/*
 * Holds the biometric screen's state, which starts with biometrics disabled and no prompt result.
 */
package cz.dorrovel.app.ui.biometric

import cz.dorrovel.app.utils.BiometricPromptManager

data class BiometricState(
    val biometricEnabled: Boolean = false,
    val biometricResult: BiometricPromptManager.BiometricResult? = null
)
