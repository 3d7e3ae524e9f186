/*
 * Serializable navigation route for the PIN screen, carrying a changePin flag.
 */
package cz.dorrovel.app.ui.pin

import kotlinx.serialization.Serializable

@Serializable
data class PinScreenDestination(val changePin:Boolean)
