/*
 * Serializable request body carrying only a device name and language.
 */
package cz.dorrovel.authlib

import kotlinx.serialization.Serializable

@Serializable
data class DeviceRequestDTO(
    val name: String,
    val language: String
)
