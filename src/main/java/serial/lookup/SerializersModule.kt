/*
 * Looks up a serializer by exact class key in a map fixed at construction, and gives null for an
 * unregistered class.
 */
package serial.lookup

import app.serial.KSerializer
import kotlin.reflect.KClass

/**
 * Finds the serializer registered for a class, for values whose serializer is chosen at run time.
 */
class SerializersModule(private val contextual: Map<KClass<*>, KSerializer<*>> = emptyMap()) {

    fun getContextual(kClass: KClass<*>): KSerializer<*>? = contextual[kClass]
}
