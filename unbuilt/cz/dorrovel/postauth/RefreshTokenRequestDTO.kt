package cz.dorrovel.postauth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body model for refreshing authentication tokens.
 *
 * Used when exchanging a refresh token for a new access token.
 *
 * @property refreshToken The refresh token string returned by the authentication backend.
 */
@Serializable
internal data class RefreshTokenRequestDTO(
    @SerialName("refresh_token") val refreshToken: String
)
