/*
 * Holds a device record decoded with kotlinx.serialization, mapping snake_case JSON keys onto
 * camelCase properties through @SerialName.
 */
package cz.dorrovel.authlib

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only tempUserID and userID are nullable, so JSON null is accepted there; timestamps stay
 * unparsed strings.
 */
@Serializable
internal data class DeviceInfoDTO(
    val id: String,
    @SerialName("customer_id") val customerID: String,
    @SerialName("user_2fa_id") val user2faID: String,
    @SerialName("temp_user_id") val tempUserID: String?,
    @SerialName("user_id") val userID: String?,
    val name: String,
    @SerialName("instance_id") val instanceID: String,
    val token: String,
    val language: String,
    @SerialName("created_at") val createdAt: String,
    @SerialName("updated_at") val updatedAt: String,
)
