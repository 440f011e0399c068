package serial.core;

import serial.descriptors.SchemaDescriptor;
import serial.encoding.Decoder;

/**
 * Reads a value of type T from a decoder, following its descriptor.
 */
public interface DeserializationStrategy<T> {

    SchemaDescriptor getDescriptor();

    T deserialize(Decoder decoder);
}
