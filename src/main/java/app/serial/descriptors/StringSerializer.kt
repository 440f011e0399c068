package app.serial.descriptors

import e2.b_2
import serial.descriptors.c_2
import serial.descriptors.d_2
import serial.encoding.e_2
import serial.encoding.f_2

/**
 * Reads and writes strings directly through the decoder and encoder. The descriptor is built once
 * and shared by every use.
 */
object StringSerializer : b_2<String> {
    private val stringDescriptor: d_2 = PrimitiveDescriptor("kotlin.String", c_2.d_2.a)

    override fun deserialize(decoder: e_2): String {
        return decoder.n()
    }

    override fun serialize(encoder: f_2, value: String) {
        encoder.r(value)
    }

    override fun getDescriptor(): d_2 = stringDescriptor
}
