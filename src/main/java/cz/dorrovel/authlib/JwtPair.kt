/*
 * Pairs an ID token with a refresh token; both keys are required when decoding.
 */
package cz.dorrovel.authlib

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class JwtPair(
    @SerialName("id_token")
    val idToken: String,
    @SerialName("refresh_token")
    val refreshToken: String
)
