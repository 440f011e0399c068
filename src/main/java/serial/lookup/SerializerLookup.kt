package serial.lookup

import app.serial.Serializer
import kotlin.reflect.KClass

/**
 * Finds the serializer registered for a class, for values whose serializer is chosen at run time.
 */
class SerializerLookup(private val contextual: Map<KClass<*>, Serializer<*>> = emptyMap()) {

    fun getContextual(kClass: KClass<*>): Serializer<*>? = contextual[kClass]
}
