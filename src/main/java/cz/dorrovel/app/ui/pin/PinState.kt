/*
 * Immutable PIN screen state: the typed PIN plus two biometric flags.
 */
package cz.dorrovel.app.ui.pin

data class PinState(
    val pin:String = "",
    val biometricEnabled:Boolean = true,
    val biometricFunctionEnabled:Boolean = true
)
