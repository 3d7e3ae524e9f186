/*
 * Immutable serializable state holding an SMS code and two flags, defaulting to empty and false.
 */
package cz.dorrovel.app.ui.smsCheck

import kotlinx.serialization.Serializable

@Serializable
data class SmsCheckState(
    val smsCode: String = "",
    val nextEnabled: Boolean = false,
    val isLoading: Boolean = false
)
