/*
 * Serializes an enum as a plain string and never fails on unknown input. Each constant's wire name
 * is its SerialName value, or else its name lowercased, so ACTIVE with no annotation becomes
 * "active". Decoding looks the string up in a lazily built map and returns the given fallback
 * constant when no name matches.
 */
package cz.dorrovel.authlib

import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class SafeEnumSerializer<T : Enum<T>>(
    private val enumClass: KClass<T>,
    private val unknown: T
) : KSerializer<T> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor(enumClass.simpleName ?: "Enum", PrimitiveKind.STRING)

    /**
     * Built on first decode through reflection on the enum's constant fields; if two constants
     * share a wire name, the later one wins.
     */
    private val nameToEnum: Map<String, T> by lazy {
        enumClass.java.enumConstants.associateBy { e ->
            enumClass.java.getField(e.name).getAnnotation(SerialName::class.java)?.value
                ?: e.name.lowercase()
        }
    }

    override fun deserialize(decoder: Decoder): T {
        val raw = decoder.decodeString()
        // Unrecognized strings, including ones from newer servers, map to the fallback instead of
        // throwing.
        return nameToEnum[raw] ?: unknown
    }

    override fun serialize(encoder: Encoder, value: T) {
        // Applies the same naming rule as the decode map, so output always round-trips.
        val serialName = enumClass.java.getField(value.name).getAnnotation(SerialName::class.java)?.value
            ?: value.name.lowercase()
        encoder.encodeString(serialName)
    }
}
