package app.serial

import serial.core.DeserializationStrategy
import serial.core.SerializationStrategy

/**
 * Writes and reads values of type [T] under one descriptor.
 */
interface KSerializer<T> : SerializationStrategy<T>, DeserializationStrategy<T>
