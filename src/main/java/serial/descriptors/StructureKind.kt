/*
 * Sealed singletons for the object, list, map and polymorphic structure kinds.
 */
package serial.descriptors

sealed class StructureKind : SerialKind() {
    object ObjectKind : StructureKind()
    object ListKind : StructureKind()
    object MapKind : StructureKind()
    object PolymorphicKind : StructureKind()
}
