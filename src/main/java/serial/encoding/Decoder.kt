/*
 * Reading interface on the format side; serializers pull single values and nested values from it.
 */
package serial.encoding

import serial.core.DeserializationStrategy

/**
 * Reads single values from a format. A nullable value is preceded by a mark that
 * [decodeNotNullMark] reads.
 */
public interface Decoder {

    /**
     * Returns true when a non-null value follows, false when [decodeNull] is to be called.
     */
    public fun decodeNotNullMark(): Boolean

    /**
     * Typed Nothing?, so it can only return null, and the call fits any nullable result, as
     * NullableSerializer uses it.
     */
    public fun decodeNull(): Nothing?

    public fun decodeBoolean(): Boolean

    public fun decodeInt(): Int

    public fun decodeLong(): Long

    public fun decodeString(): String

    /**
     * Lets a serializer read a nested value with another serializer.
     */
    public fun <T> decodeSerializableValue(deserializer: DeserializationStrategy<T>): T
}
