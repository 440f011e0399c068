package serial.encoding

import serial.core.SerializationStrategy
import serial.descriptors.SchemaDescriptor

/**
 * An encoder that also writes the elements of a structure, each at its [index] in the
 * [SchemaDescriptor] of that structure.
 */
public interface EncodeOutput : CompositeEncoder {

    public fun encodeBooleanElement(descriptor: SchemaDescriptor, index: Int, value: Boolean)

    public fun encodeIntElement(descriptor: SchemaDescriptor, index: Int, value: Int)

    public fun encodeLongElement(descriptor: SchemaDescriptor, index: Int, value: Long)

    public fun encodeStringElement(descriptor: SchemaDescriptor, index: Int, value: String)

    public fun <T> encodeSerializableElement(
        descriptor: SchemaDescriptor,
        index: Int,
        serializer: SerializationStrategy<T>,
        value: T
    )

    public fun <T> encodeNullableSerializableElement(
        descriptor: SchemaDescriptor,
        index: Int,
        serializer: SerializationStrategy<T>,
        value: T?
    )
}
