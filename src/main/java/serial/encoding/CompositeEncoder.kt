package serial.encoding

import serial.core.SerializationStrategy
import serial.descriptors.SerialDescriptor

/**
 * Writes values and structures to a format.
 */
public interface CompositeEncoder {
    /**
     * Begins encoding of a structure and returns the [Encoder] for its elements.
     */
    public fun beginStructure(
        descriptor: SerialDescriptor
    ): Encoder

    /**
     * Encodes a value of type Long.
     */
    public fun encodeLong(value: Long)

    /**
     * Encodes a value of type [Boolean].
     */
    public fun encodeBoolean(value: Boolean)

    /**
     * Encodes null. AbstractEncoder calls this in place of the value when the serializer is not
     * nullable.
     */
    public fun encodeNull()

    /**
     * Encodes a value of type [Int].
     */
    public fun encodeInt(value: Int)

    /**
     * Encodes a value of type [String].
     */
    public fun encodeString(value: String)

    /**
     * Encodes a value of the given [serializer].
     */
    public fun <T> encodeSerializableValue(serializer: SerializationStrategy<T>, value: T)

    /**
     * Writes nothing by default; it is called just before a non-null value.
     */
    public fun encodeNotNullMark() {}

    /**
     * By default an inline element is encoded as a new structure for its descriptor.
     */
    public fun encodeInlineElement(
        descriptor: SerialDescriptor,
        index: Int
    ): Encoder = beginStructure(descriptor)
}
