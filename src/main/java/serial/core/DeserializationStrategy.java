/*
 * Reading contract that Decoder.decodeSerializableValue takes as its argument.
 */
package serial.core;

import serial.descriptors.SerialDescriptor;
import serial.encoding.Decoder;

/**
 * Reads a value of type T from a decoder, following its descriptor.
 */
public interface DeserializationStrategy<T> {

    SerialDescriptor getDescriptor();

    T deserialize(Decoder decoder);
}
