package serial.descriptors

/**
 * Each iterator() call starts a new pass over indices 0 until elementsCount.
 */
fun SchemaDescriptor.asIterable(): Iterable<SchemaDescriptor> {
    return object : Iterable<SchemaDescriptor> {
        override fun iterator(): Iterator<SchemaDescriptor> {
            return DescriptorIterator(this@asIterable)
        }
    }
}

private class DescriptorIterator(private val descriptor: SchemaDescriptor) : Iterator<SchemaDescriptor> {
    private var remaining = descriptor.elementsCount
    override fun next(): SchemaDescriptor {
        // The index rises as remaining falls: with 3 elements, next() yields indices 0, 1, 2.
        return descriptor.getElementDescriptor(descriptor.elementsCount - remaining--)
    }

    override fun hasNext(): Boolean {
        return remaining > 0
    }
}
