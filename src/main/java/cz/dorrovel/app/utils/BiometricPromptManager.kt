/*
 * Wraps AndroidX biometrics for one FragmentActivity. biometricState asks BiometricManager whether
 * strong or weak biometrics can be used right now. showBiometricPrompt builds and shows a new
 * BiometricPrompt on each call. The prompt's callbacks push outcomes into a buffered channel that
 * callers read through promptResults.
 */
package cz.dorrovel.app.utils

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * Shows the system's biometric prompt over the activity and hands on how it ended.
 */
class BiometricPromptManager(private val activity: FragmentActivity) {

    sealed interface BiometricResult {
        data object AuthenticationSet : BiometricResult
        data object AuthenticationNotSet : BiometricResult
        data object AuthenticationSuccess : BiometricResult
        data object AuthenticationFailed : BiometricResult
    }

    /**
     * BUFFERED keeps results sent while nobody collects. trySend never suspends the main-thread
     * callback and drops a result only if the buffer is full.
     */
    private val resultChannel = Channel<BiometricResult>(Channel.BUFFERED)
    /**
     * receiveAsFlow hands each result to only one collector, so two collectors running at once
     * would split the results between them.
     */
    val promptResults = resultChannel.receiveAsFlow()

    /** AuthenticationSet when the device can check a biometric that the user has enrolled. */
    val biometricState: BiometricResult
        get() = if (BiometricManager.from(activity).canAuthenticate(AUTHENTICATORS) == BiometricManager.BIOMETRIC_SUCCESS) {
            BiometricResult.AuthenticationSet
        } else {
            BiometricResult.AuthenticationNotSet
        }

    fun showBiometricPrompt(title: String, description: String) {
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .setDescription(description)
            .setNegativeButtonText("Zrušit")
            .setAllowedAuthenticators(AUTHENTICATORS)
            .build()
        // The negative button and a cancel by the user both reach onAuthenticationError and are
        // reported as AuthenticationFailed. A single unrecognised attempt calls
        // onAuthenticationFailed, which is not overridden, so nothing is sent and the prompt stays
        // open.
        val prompt = BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                resultChannel.trySend(BiometricResult.AuthenticationSuccess)
            }

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                resultChannel.trySend(BiometricResult.AuthenticationFailed)
            }
        })
        prompt.authenticate(promptInfo)
    }

    private companion object {
        /**
         * Any class of biometric is accepted. Device credential is not included, which is why the
         * prompt must have a negative button text.
         */
        const val AUTHENTICATORS = BIOMETRIC_STRONG or BIOMETRIC_WEAK
    }
}
