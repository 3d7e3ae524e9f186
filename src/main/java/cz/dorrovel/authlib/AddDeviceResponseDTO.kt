/*
 * Deserializes a code and its valid_to value, which stays an unparsed string.
 */
package cz.dorrovel.authlib

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AddDeviceResponseDTO(
    val code: String,
    @SerialName("valid_to")
    val validTo: String
)
