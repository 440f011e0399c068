package serial.core;

import serial.descriptors.SchemaDescriptor;
import serial.encoding.EncodeOutput;

/**
 * Writes a value of type T to an encoder, following its descriptor.
 */
public interface SerializationStrategy<T> {

    SchemaDescriptor getDescriptor();

    void serialize(EncodeOutput encoder, T value);
}
