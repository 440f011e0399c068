/*
 * Subclasses supply a boolean test of a value and a continuation array for it.
 */
package app.flow.internal;

import kotlin.coroutines.Continuation;

public abstract class ContinuationSelector {

    public abstract boolean accepts(Object value);

    public abstract Continuation<Object>[] selectChildren(Object value);

}
