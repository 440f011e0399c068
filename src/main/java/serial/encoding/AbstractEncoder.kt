/*
 * Formats that extend this class supply the primitive writes, encodeSerializableValue and
 * shouldEncodeElement. When shouldEncodeElement returns false, the element is dropped with nothing
 * written. The primitive element methods are final. The serializable element methods stay open for
 * overriding. encodeSerializableValueImpl decides how a possibly-null value is written.
 */
package serial.encoding

import serial.core.SerializationStrategy
import serial.descriptors.SerialDescriptor

/**
 * Base encoder whose element calls encode a value only when [shouldEncodeElement] allows it.
 */
public abstract class AbstractEncoder : CompositeEncoder, Encoder {

    override abstract fun encodeString(value: String)

    override abstract fun encodeInt(value: Int)

    override abstract fun encodeBoolean(value: Boolean)

    override abstract fun encodeLong(value: Long)

    override fun encodeInlineElement(descriptor: SerialDescriptor, index: Int): Encoder {
        // CompositeEncoder's default returns beginStructure(descriptor) and does not use index.
        return super<CompositeEncoder>.encodeInlineElement(descriptor, index)
    }

    public final override fun encodeLongElement(descriptor: SerialDescriptor, index: Int, value: Long) {
        if (shouldEncodeElement(descriptor, index)) encodeLong(value)
    }

    public final override fun encodeIntElement(descriptor: SerialDescriptor, index: Int, value: Int) {
        if (shouldEncodeElement(descriptor, index)) encodeInt(value)
    }

    public final override fun encodeBooleanElement(descriptor: SerialDescriptor, index: Int, value: Boolean) {
        if (shouldEncodeElement(descriptor, index)) encodeBoolean(value)
    }



    public final override fun encodeStringElement(
        descriptor: SerialDescriptor,
        index: Int,
        value: String
    ) {
        if (shouldEncodeElement(descriptor, index)) encodeString(value)
    }

    /**
     * Unlike the final primitive element methods, this one is open, so a subclass can change how
     * nested values are written.
     */
    public override fun <T> encodeSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        serializer: SerializationStrategy<T>,
        value: T
    ) {
        if (shouldEncodeElement(descriptor, index)) encodeSerializableValue(serializer, value)
    }

    public override fun <T> encodeNullableSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        serializer: SerializationStrategy<T>,
        value: T?
    ) {
        // Routes through encodeSerializableValueImpl rather than encodeSerializableValue, so a
        // null value gets explicit null handling.
        if (shouldEncodeElement(descriptor, index)) encodeSerializableValueImpl(serializer, value)
    }

    /**
     * No-op by default, so formats without a not-null marker write nothing before the value.
     */
    override fun encodeNotNullMark() {}

    /**
     * Encodes the serializable [value] of type [T] using provided [serializer].
     */
    override abstract fun <T> encodeSerializableValue(serializer: SerializationStrategy<T>, value: T)

    public open fun <T> encodeSerializableValueImpl(serializer: SerializationStrategy<T>, value: T?) {
        // A nullable descriptor passes the value, null or not, straight to the serializer.
        // Otherwise null writes only encodeNull, and a non-null value writes encodeNotNullMark
        // followed by the value.
        val isNullabilitySupported = serializer.descriptor.isNullable
        if (isNullabilitySupported) {
            @Suppress("UNCHECKED_CAST")
            encodeSerializableValue(serializer, value as T)
        } else {
            if (value == null) {
                encodeNull()
            } else {
                encodeNotNullMark()
                encodeSerializableValue(serializer, value)
            }
        }
    }

    /**
     * Returns if element at this [descriptor] and [index] should be encoded.
     */
    public abstract fun shouldEncodeElement(descriptor: SerialDescriptor, index: Int): Boolean
}
