/*
 * Serializable request whose three fields have no defaults, so each must be present; qrCode is
 * read and written under the key qr_code.
 */
package cz.dorrovel.authlib

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RequestDTO(
    @SerialName("qr_code")
    val qrCode: Boolean,
    val cancel: Boolean,
    val totp: String,
)
