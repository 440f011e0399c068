/*
 * Gives a descriptor its nullable form, so a serializer can describe an optional value while
 * reusing every structural detail of the wrapped descriptor.
 */
package app.serial.descriptors

import serial.descriptors.SerialDescriptor
import serial.descriptors.SerialKind

/**
 * Wraps a descriptor as its nullable form. isNullable() is always true, and element, kind, annotation and
 * inline queries go straight to original.
 */
class NullableDescriptor(val original: SerialDescriptor) : SerialDescriptor, CachedNames {
    /**
     * Computed once. "kotlin.String" becomes "kotlin.String?".
     */
    private val serialName: String = original.serialName + '?'
    /**
     * Reuses original's cached name set instead of building a new one.
     */
    override val serialNames: Set<String> = original.cachedSerialNames()

    override fun getSerialName(): String = serialName

    override fun isNullable(): Boolean = true
    override fun getKind(): SerialKind = original.kind
    override fun getElementsCount(): Int = original.elementsCount

    override fun getElementDescriptor(index: Int): SerialDescriptor = original.getElementDescriptor(index)
    override fun getElementIndex(name: String): Int = original.getElementIndex(name)
    override fun getElementName(index: Int): String = original.getElementName(index)
    override fun isElementOptional(index: Int): Boolean = original.isElementOptional(index)

    override fun getElementAnnotations(index: Int): List<Annotation> = original.getElementAnnotations(index)

    /**
     * Two wrappers are equal exactly when their originals are equal. Nothing else is compared.
     */
    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is NullableDescriptor -> false
        original != other.original -> false
        else -> true
    }

    /**
     * Depends only on original, which keeps it consistent with equals.
     */
    override fun hashCode(): Int = original.hashCode() * 31

    override fun toString(): String = "$original?"

    override fun getAnnotations(): List<Annotation> = original.getAnnotations()
    override fun isInline(): Boolean = original.isInline()

}
