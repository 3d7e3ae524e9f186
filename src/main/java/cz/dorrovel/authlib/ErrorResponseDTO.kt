/*
 * Models an error response for kotlinx.serialization, mapping serialized keys such as msg and
 * display_code onto Kotlin properties.
 */
package cz.dorrovel.authlib

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Null defaults let decoding accept a body that omits any key.
 */
@Serializable
data class ErrorResponseDTO(
    val code: Int? = null,
    @SerialName("msg")
    val message: String? = null,
    val title: String? = null,

    @SerialName("display_code")
    val displayCode: String? = null,
    @SerialName("display_message")
    val displayMessage: String? = null,
    @SerialName("display_title")
    val displayTitle: String? = null,
)
