/*
 * Serializable registration request holding a code; language falls back to "cs" when not supplied.
 */
package cz.dorrovel.authlib

import kotlinx.serialization.Serializable

@Serializable
data class RegistrationReqDTO(
    val code: String? = null,
    val language: String? = "cs"
)
