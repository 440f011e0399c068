package descriptor

import app.serial.Serializer
import app.serial.descriptors.DescriptorWrapper

/**
 * Nullable serializers pass through unchanged; every other one is wrapped once.
 */
fun Serializer.wrap(): Serializer = when {
    descriptor.isNullable -> this
    else -> DescriptorWrapper(this)
}
