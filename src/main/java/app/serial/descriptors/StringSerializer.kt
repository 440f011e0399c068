package app.serial.descriptors

import app.serial.Serializer as b_2
import serial.descriptors.PrimitiveKind
import serial.descriptors.SchemaDescriptor as d_2
import serial.encoding.Decoder as e_2
import serial.encoding.EncodeOutput as f_2

/**
 * Reads and writes strings directly through the decoder and encoder. The descriptor is built once
 * and shared by every use.
 */
object StringSerializer : b_2<String> {
    private val stringDescriptor: d_2 = PrimitiveDescriptor("kotlin.String", PrimitiveKind.StringKind)

    override fun deserialize(decoder: e_2): String {
        return decoder.decodeString()
    }

    override fun serialize(encoder: f_2, value: String) {
        encoder.encodeString(value)
    }

    override fun getDescriptor(): d_2 = stringDescriptor
}
