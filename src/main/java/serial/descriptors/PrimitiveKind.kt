/*
 * Sealed singletons for the boolean, byte, int and string primitive kinds.
 */
package serial.descriptors

sealed class PrimitiveKind : SerialKind() {
    object BooleanKind : PrimitiveKind()

    object ByteKind : PrimitiveKind()

    object IntKind : PrimitiveKind()

    object StringKind : PrimitiveKind()
}
