/*
 * Exposes a descriptor's element descriptors as an Iterable whose iterators visit indices 0 to
 * elementsCount - 1 in order.
 */
package serial.descriptors

fun SerialDescriptor.asIterable(): Iterable<SerialDescriptor> {
    return object : Iterable<SerialDescriptor> {
        override fun iterator(): Iterator<SerialDescriptor> {
            return DescriptorIterator(this@asIterable)
        }
    }
}

private class DescriptorIterator(private val descriptor: SerialDescriptor) : Iterator<SerialDescriptor> {
    private var remaining = descriptor.elementsCount
    override fun next(): SerialDescriptor {
        // With three elements, the first call reads index 3 - 3 = 0 and leaves remaining at 2.
        // next itself does not check hasNext.
        return descriptor.getElementDescriptor(descriptor.elementsCount - remaining--)
    }

    override fun hasNext(): Boolean {
        return remaining > 0
    }
}
