package descriptor

import app.serial.Serializer
import app.serial.descriptors.DescriptorWrapper

/**
 * Nullable serializers pass through unchanged; every other one is wrapped once.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Any> Serializer<T>.wrap(): Serializer<T?> = when {
    descriptor.isNullable -> this as Serializer<T?>
    else -> DescriptorWrapper(this)
}
