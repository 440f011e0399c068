/*
 * Holds one shared zero-length continuation array, created once at class load.
 */
package app.flow.internal;

import kotlin.coroutines.Continuation;

public abstract class EmptyContinuations {

    public static final Continuation<Object>[] EMPTY;

    static {
        EMPTY = new Continuation[0];
    }
}
