/*
 * Wraps a serializer of non-null values so that nullable values can be written and read.
 */
package app.serial.descriptors

import app.serial.KSerializer
import serial.descriptors.SerialDescriptor
import serial.encoding.Decoder
import serial.encoding.Encoder

/**
 * Makes [serializer] accept null: a null value is written as encodeNull, any other one after a
 * not-null mark, and reading follows the mark.
 */
class NullableSerializer<T : Any>(private val serializer: KSerializer<T>) : KSerializer<T?> {
    /**
     * Built once per wrapper and returned by every getDescriptor call.
     */
    private val nullableDescriptor: SerialDescriptor = NullableDescriptor(serializer.descriptor)

    override fun getDescriptor(): SerialDescriptor = nullableDescriptor

    override fun serialize(encoder: Encoder, value: T?) {
        if (value != null) {
            encoder.encodeNotNullMark()
            // The inner serializer only ever sees non-null values.
            encoder.encodeSerializableValue(serializer, value)
        } else {
            encoder.encodeNull()
        }
    }

    /**
     * decodeNull is typed Nothing?, so the false branch always yields null. Reading depends on the
     * mark that serialize wrote, so both sides must use this wrapper.
     */
    override fun deserialize(decoder: Decoder): T? =
        if (decoder.decodeNotNullMark()) decoder.decodeSerializableValue(serializer) else decoder.decodeNull()
}
