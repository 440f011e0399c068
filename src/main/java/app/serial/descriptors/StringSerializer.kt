/*
 * Serializes a String by handing it straight to the encoder or decoder, and describes it with a
 * primitive string descriptor.
 */
package app.serial.descriptors

import app.serial.KSerializer
import serial.descriptors.PrimitiveKind
import serial.descriptors.SerialDescriptor
import serial.encoding.Decoder
import serial.encoding.Encoder

object StringSerializer : KSerializer<String> {
    /**
     * Built once and returned on every getDescriptor() call.
     */
    private val stringDescriptor: SerialDescriptor = PrimitiveDescriptor("kotlin.String", PrimitiveKind.StringKind)

    override fun deserialize(decoder: Decoder): String {
        return decoder.decodeString()
    }

    override fun serialize(encoder: Encoder, value: String) {
        encoder.encodeString(value)
    }

    override fun getDescriptor(): SerialDescriptor = stringDescriptor
}
