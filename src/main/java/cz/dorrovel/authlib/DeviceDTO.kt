/*
 * Models one device record in JSON, mapping snake_case keys onto camelCase properties.
 */
package cz.dorrovel.authlib

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default or is nullable, so decoding fails on any missing or null key.
 */
@Serializable
internal data class DeviceDTO(
    val id: String,
    @SerialName("customer_id") val customerID: String,
    @SerialName("user_2fa_id") val user2faID: String,
    val name: String,
    @SerialName("instance_id") val instanceID: String,
    val token: String,
    val language: String,
    @SerialName("created_at") val createdAt: String,
    @SerialName("updated_at") val updatedAt: String,
)
