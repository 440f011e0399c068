/*
 * Finds a descriptor through the module's contextual serializers, keyed by the class that
 * getClassId derives. A null class id ends the lookup with null.
 */
package serial.descriptors

import app.serial.descriptors.NullableDescriptor
import kotlin.reflect.KClass
import serial.lookup.SerializersModule

fun SerializersModule.findSerializerDescriptor(descriptor: SerialDescriptor): SerialDescriptor? {
    val classId = descriptor.getClassId() ?: return null
    return getContextual(classId)?.descriptor
}

fun SerialDescriptor.getClassId(): KClass<*>? {
    return if (this is NullableDescriptor) {
        original.getClassId()
    } else {
        null
    }
}
