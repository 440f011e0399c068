/*
 * Describes a leaf value identified only by a serial name and a primitive kind, with no elements
 * to inspect.
 */
package app.serial.descriptors

import serial.descriptors.PrimitiveKind
import serial.descriptors.SerialDescriptor

/**
 * Descriptor for a value with no child elements. getElementsCount() reports 0, so every per-element accessor
 * throws instead of returning data.
 */
class PrimitiveDescriptor(
    private val serialName: String,
    private val kind: PrimitiveKind,
) : SerialDescriptor {
    override fun getSerialName(): String = serialName

    override fun getKind(): PrimitiveKind = kind

    override fun getElementsCount(): Int = 0

    override fun getElementDescriptor(index: Int): SerialDescriptor {
        throwNoElements()
    }

    override fun getElementName(index: Int): String {
        throwNoElements()
    }

    override fun isElementOptional(index: Int): Boolean {
        throwNoElements()
    }

    override fun getElementIndex(name: String): Int {
        throwNoElements()
    }

    override fun getElementAnnotations(index: Int): List<Annotation> {
        throwNoElements()
    }

    /**
     * Identity rests on name and kind together, so two descriptors sharing a name but differing in
     * kind are unequal.
     */
    override fun equals(other: Any?): Boolean =
        this === other || (other is PrimitiveDescriptor && serialName == other.serialName && kind == other.kind)

    /**
     * Built from the same two fields as equals, so equal descriptors hash alike.
     */
    override fun hashCode(): Int = serialName.hashCode() + 31 * kind.hashCode()

    override fun toString(): String = "PrimitiveDescriptor($serialName)"

    /**
     * Declared as Nothing, so each accessor above can call it without returning a value of its own
     * type.
     */
    private fun throwNoElements(): Nothing {
        throw IllegalStateException("Primitive descriptor does not have elements")
    }
}
