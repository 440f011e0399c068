/*
 * Gives a descriptor's element names as a set, reusing the kept set when the descriptor offers
 * one.
 */
package app.serial.descriptors

import serial.descriptors.SerialDescriptor

/**
 * A descriptor that keeps the set of its element names.
 */
interface CachedNames {
    val serialNames: Set<String>
}

/**
 * The element names of this descriptor: the kept set of a [CachedNames], else collected once here.
 */
fun SerialDescriptor.cachedSerialNames(): Set<String> {
    // Returns the kept set itself, not a copy.
    if (this is CachedNames) return serialNames
    // Sized to elementsCount; a repeated name is kept only once.
    val result = HashSet<String>(elementsCount)
    for (i in 0 until elementsCount) {
        result.add(getElementName(i))
    }
    return result
}
