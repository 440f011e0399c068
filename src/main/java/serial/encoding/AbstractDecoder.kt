/*
 * Base decoder that routes each per-element decode call to the matching plain decode and ignores
 * the descriptor and index. Subclasses supply the primitive reads and decodeSerializableValue. The
 * defaults report non-sequential decoding and an unknown collection size. Nullable elements
 * consult decodeNotNullMark unless the deserializer's descriptor is already nullable.
 */
package serial.encoding

import serial.core.DeserializationStrategy
import serial.descriptors.SerialDescriptor

public abstract class AbstractDecoder : Decoder, CompositeDecoder {

    override abstract fun decodeInt(): Int

    override fun decodeSequentially(): Boolean = false

    override abstract fun <T> decodeSerializableValue(deserializer: DeserializationStrategy<T>): T

    override abstract fun decodeBoolean(): Boolean


    override abstract fun decodeString(): String

    public final override fun decodeBooleanElement(
        descriptor: SerialDescriptor,
        index: Int
    ): Boolean = decodeBoolean()

    public final override fun decodeIntElement(descriptor: SerialDescriptor, index: Int): Int = decodeInt()

    public final override fun decodeStringElement(descriptor: SerialDescriptor, index: Int): String = decodeString()

    final override fun decodeLongElement(
        descriptor: SerialDescriptor,
        index: Int
    ): Long = decodeLong()

    override abstract fun decodeLong(): Long


    /**
     * -1 signals that the collection size is unknown, so elements must be read until the format
     * says they end.
     */
    override fun decodeCollectionSize(descriptor: SerialDescriptor): Int = -1

    public final override fun <T : Any> decodeNullableSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        deserializer: DeserializationStrategy<T>,
        previousValue: T?
    ): T? {
        // A nullable descriptor means the deserializer handles null itself. Otherwise the not-null
        // mark is read: true decodes the value, false returns decodeNull.
        return if (deserializer.descriptor.isNullable || decodeNotNullMark()) {
            decodeSerializableValueImpl(deserializer, previousValue)
        } else {
            decodeNull()
        }
    }

    public override fun <T> decodeSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        deserializer: DeserializationStrategy<T>,
        previousValue: T?
    ): T = decodeSerializableValueImpl(deserializer, previousValue)

    public open fun <T> decodeSerializableValueImpl(
        deserializer: DeserializationStrategy<T>,
        previousValue: T?
    ): T {
        // previousValue is ignored by default; a subclass can override this method to merge a new
        // value into it.
        return decodeSerializableValue(deserializer)
    }
}
