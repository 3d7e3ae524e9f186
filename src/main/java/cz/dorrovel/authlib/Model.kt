package cz.dorrovel.authlib

import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A sign-in request waiting for the user's answer. Only the id is required; an action the library
 * does not know decodes as UNKNOWN.
 */
@Serializable
data class PendingRequestDTO(
    val id: String,
    val title: String? = null,
    val description: String? = null,
    @SerialName("user_name") val userName: String? = null,
    @SerialName("action_type") val actionType: ActionType = ActionType.UNKNOWN,
    val browser: String? = null,
    @SerialName("ip_address") val ipAddress: String? = null,
    val note: String? = null,
    @SerialName("created_at") val createdAt: Instant? = null,
    @SerialName("valid_to") val validTo: Instant? = null,
)

/**
 * The answer to a verified registration: the TOTP secret (Base32) and the first token pair.
 */
@Serializable
data class VerificationRegistrationResponseDTO(
    @SerialName("totp_secret") val totpSecret: String? = null,
    @SerialName("jwt_pair") val jwtPair: JwtPair? = null,
)
