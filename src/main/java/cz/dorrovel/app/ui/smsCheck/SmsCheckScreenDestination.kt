/*
 * Serializable data class carrying a single code string, giving value equality and copy from the
 * data class.
 */
package cz.dorrovel.app.ui.smsCheck

import kotlinx.serialization.Serializable

@Serializable
data class SmsCheckScreenDestination (
    val code: String
    )
