/*
 * Serializable value carrying a single changePin flag, which is false unless a caller sets it.
 */
package cz.dorrovel.app.ui.createPin

import kotlinx.serialization.Serializable

@Serializable
data class CreatePinScreenDestination(
    val changePin: Boolean = false,
)
