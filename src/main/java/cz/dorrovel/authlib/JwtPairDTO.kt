package cz.dorrovel.authlib

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents a JWT pair containing an id token and a refresh token.
 *
 * @property idToken The id token.
 * @property refreshToken The refresh token.
 */
@Serializable
data class JwtPairDTO(
    @SerialName("id_token")
    val idToken: String,
    @SerialName("refresh_token")
    val refreshToken: String
)
