package serial.core;

import serial.descriptors.SerialDescriptor;
import serial.encoding.EncodeOutput;

/**
 * Writes a value of type T to an encoder, following its descriptor.
 */
public interface SerializationStrategy<T> {

    SerialDescriptor getDescriptor();

    void serialize(EncodeOutput encoder, T value);
}
