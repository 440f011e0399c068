package app.serial.descriptors

import serial.descriptors.d_2
import serial.descriptors.f_2
import app.serial.descriptors.e_2
import app.serial.descriptors.n_2

/**
 * Wraps a descriptor as its nullable form. b() is always true, and element, kind, annotation and
 * inline queries go straight to original.
 */
class NullableDescriptor(val original: d_2) : d_2, e_2 {
    /**
     * The name gains a trailing '?', e.g. "kotlin.String" becomes "kotlin.String?".
     */
    private val serialName: String = original.i() + '?'
    private val serialNames: Set<String> = n_2.a(original)

    override fun a(): Set<String> = serialNames

    override fun i(): String = serialName

    override fun b(): Boolean = true
    override fun d(): f_2 = original.d()
    override fun e(): Int = original.e()

    override fun h(index: Int): d_2 = original.h(index)
    override fun c(name: String): Int = original.c(name)
    override fun f(index: Int): String = original.f(index)
    override fun j(index: Int): Boolean = original.j(index)

    override fun g(index: Int): List<Annotation> = original.g(index)

    /**
     * Two wrappers are equal only when their originals are equal. The cached name and name set are
     * not compared.
     */
    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is NullableDescriptor -> false
        original != other.original -> false
        else -> true
    }

    override fun hashCode(): Int = original.hashCode() * 31

    override fun toString(): String = "$original?"

    override fun getAnnotations(): List<Annotation> = original.getAnnotations()
    override fun isInline(): Boolean = original.isInline()

}
