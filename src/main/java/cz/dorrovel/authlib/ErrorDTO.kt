/*
 * Serializable error record of code, title and message, all three required when decoding.
 */
package cz.dorrovel.authlib

import kotlinx.serialization.Serializable

@Serializable
data class ErrorDTO(
    val code: Int,
    val title: String,
    val msg: String
)
