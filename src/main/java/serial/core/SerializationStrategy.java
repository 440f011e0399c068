/*
 * Writing contract that Encoder.encodeSerializableValue takes, as NullableSerializer shows.
 */
package serial.core;

import serial.descriptors.SerialDescriptor;
import serial.encoding.Encoder;

/**
 * Writes a value of type T to an encoder, following its descriptor.
 */
public interface SerializationStrategy<T> {

    SerialDescriptor getDescriptor();

    void serialize(Encoder encoder, T value);
}
