/*
 * Holds the ID token and refresh token pair, read and written under snake_case JSON keys.
 */
package cz.dorrovel.postauth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class JwtPairDTO(
    @SerialName("id_token") val idToken: String,
    @SerialName("refresh_token") val refreshToken: String
)
