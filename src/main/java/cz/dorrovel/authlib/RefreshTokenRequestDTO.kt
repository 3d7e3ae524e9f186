/*
 * Carries a refresh token, serialized under the JSON key refresh_token.
 */
package cz.dorrovel.authlib

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RefreshTokenRequestDTO(
    @SerialName("refresh_token")
    val refreshToken: String
)
