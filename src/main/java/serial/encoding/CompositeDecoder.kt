package serial.encoding

import serial.core.DeserializationStrategy
import serial.descriptors.SerialDescriptor

/**
 * Reads the elements of a structure described by a [SerialDescriptor].
 */
public interface CompositeDecoder {

    /**
     * Decodes the index of the next element in the given [descriptor].
     */
    public fun decodeElementIndex(descriptor: SerialDescriptor): Int

    /**
     * Returns the size of the collection to read, or -1 if it is unknown.
     */
    public fun decodeCollectionSize(descriptor: SerialDescriptor): Int = -1

    /**
     * Decodes the boolean element at the given [index] in the given [descriptor].
     */
    public fun decodeBooleanElement(descriptor: SerialDescriptor, index: Int): Boolean

    /**
     * Decodes the int element at the given [index] in the given [descriptor].
     */
    public fun decodeIntElement(descriptor: SerialDescriptor, index: Int): Int

    /**
     * Decodes the string element at the given [index] in the given [descriptor].
     */
    public fun decodeStringElement(descriptor: SerialDescriptor, index: Int): String

    /**
     * Decodes the long element at the given index in the given descriptor. AbstractDecoder makes
     * this final and calls decodeLong, ignoring descriptor and index.
     */
    public fun decodeLongElement(descriptor: SerialDescriptor, index: Int): Long

    /**
     * Decodes the value of element at the given [index] in the given [descriptor] for
     * which the element's deserializer can produce `null` values.
     */
    public fun <T : Any> decodeNullableSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        deserializer: DeserializationStrategy<T>,
        previousValue: T?
    ): T?

    /**
     * Decodes the value of element at the given [index] in the given [descriptor] which
     * can retrieve the value using a given deserializer.
     */
    public fun <T> decodeSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        deserializer: DeserializationStrategy<T>,
        previousValue: T? = null
    ):T

    /**
     * Signals the end of the currently decoded [descriptor].
     */
    public fun endStructure(descriptor: SerialDescriptor)

    /**
     * Whether this decoder reads the elements of a structure sequentially.
     */
    public fun decodeSequentially(): Boolean = false
}
