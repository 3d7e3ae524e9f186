/*
 * Registration verification request body; smsCode travels as "sms_code", and language defaults to
 * "cs".
 */
package cz.dorrovel.authlib

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VerificationRegistrationReqDTO(
    val code: String? = null,

    @SerialName("sms_code") val smsCode: String? = null,

    val language: String? = "cs",
)
