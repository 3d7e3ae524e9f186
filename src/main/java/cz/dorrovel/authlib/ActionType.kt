/*
 * Names the action kinds for kotlinx serialization, keeping UNKNOWN as a fallback constant.
 */
package cz.dorrovel.authlib

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Encoding and decoding go through the companion object, which delegates to SafeEnumSerializer.
 */
@Serializable(with = ActionType.Companion::class)
enum class ActionType {
    LOGIN,
    TRANSACTION,
    UNKNOWN;

    // Unrecognised values decode to UNKNOWN
    internal companion object :
        KSerializer<ActionType> by SafeEnumSerializer(ActionType::class, UNKNOWN)
}
