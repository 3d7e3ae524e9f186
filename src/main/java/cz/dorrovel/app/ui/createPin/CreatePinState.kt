/*
 * Serializable, mutable state holding two PIN strings that start empty, and an isFirstScreen flag
 * that starts true.
 */
package cz.dorrovel.app.ui.createPin

import kotlinx.serialization.Serializable

@Serializable
data class CreatePinState(
    var pin1: String = "",
    var pin2: String = "",
    var isFirstScreen: Boolean = true,
)
