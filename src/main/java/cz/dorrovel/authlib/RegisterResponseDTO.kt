/*
 * Serializable register response whose code, title and msg may each be absent, defaulting to null.
 */
package cz.dorrovel.authlib

import kotlinx.serialization.Serializable

@Serializable
data class RegisterResponseDTO(
    val code: String? = null,
    val title: String? = null,
    val msg: String? = null
)
