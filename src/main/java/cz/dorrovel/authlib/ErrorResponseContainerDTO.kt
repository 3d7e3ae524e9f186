/*
 * Serializable wrapper holding an optional error payload.
 */
package cz.dorrovel.authlib

import kotlinx.serialization.Serializable

/**
 * error defaults to null, so input without that key still decodes.
 */
@Serializable
data class ErrorResponseContainerDTO(
    val error: ErrorResponseDTO? = null
)
