/*
 * Makes a nullable serializer: a serializer that is already nullable is cast and reused, and any
 * other is wrapped in NullableSerializer.
 */
package descriptor

import app.serial.KSerializer
import app.serial.descriptors.NullableSerializer

@Suppress("UNCHECKED_CAST")
fun <T : Any> KSerializer<T>.wrap(): KSerializer<T?> = when {
    descriptor.isNullable -> this as KSerializer<T?>
    else -> NullableSerializer(this)
}
