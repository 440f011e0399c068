/*
 * Declares the element writers of a structured encoder. Each call writes one value at a position
 * given by an index into the structure's descriptor. Booleans, ints, longs and strings are passed
 * in directly, while any other value is handed to a serialization strategy. The nullable variant
 * also accepts null values.
 */
package serial.encoding

import serial.core.SerializationStrategy
import serial.descriptors.SerialDescriptor

/**
 * An encoder that also writes the elements of a structure, each at its [index] in the
 * [SerialDescriptor] of that structure.
 */
public interface Encoder : CompositeEncoder {

    public fun encodeBooleanElement(descriptor: SerialDescriptor, index: Int, value: Boolean)

    public fun encodeIntElement(descriptor: SerialDescriptor, index: Int, value: Int)

    public fun encodeLongElement(descriptor: SerialDescriptor, index: Int, value: Long)

    public fun encodeStringElement(descriptor: SerialDescriptor, index: Int, value: String)

    public fun <T> encodeSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        serializer: SerializationStrategy<T>,
        value: T
    )

    public fun <T> encodeNullableSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        serializer: SerializationStrategy<T>,
        value: T?
    )
}
