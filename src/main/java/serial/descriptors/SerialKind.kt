/*
 * Sealed kind hierarchy whose toString is the simple class name, which hashCode then hashes.
 */
package serial.descriptors

sealed class SerialKind {
    object EnumKind : SerialKind()
    object ContextualKind : SerialKind()

    override fun hashCode(): Int {
        return this.toString().hashCode()
    }
    override fun toString(): String {
        return this::class.simpleName!!
    }
}
