/*
 * Metadata contract read by formats and serializers. Implementations must supply the name, kind
 * and elements, while nullability, inline and annotations have defaults.
 */
package serial.descriptors;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.List;

/**
 * Describes the shape of a serialized value: its name, kind, nullability and elements. Elements are
 * addressed by index, from 0 until getElementsCount().
 */
public interface SerialDescriptor {

    String getSerialName();

    SerialKind getKind();

    /**
     * False unless overridden, so a plain descriptor describes a non-null value.
     */
    default boolean isNullable() {
        return false;
    }

    default boolean isInline() {
        return false;
    }

    /**
     * The default is an empty list that cannot be changed.
     */
    default List<Annotation> getAnnotations() {
        return Collections.emptyList();
    }

    int getElementsCount();

    String getElementName(int index);

    /**
     * The reverse lookup of getElementName; cachedSerialNames builds its set from getElementName
     * alone.
     */
    int getElementIndex(String name);

    List<Annotation> getElementAnnotations(int index);

    SerialDescriptor getElementDescriptor(int index);

    boolean isElementOptional(int index);
}
