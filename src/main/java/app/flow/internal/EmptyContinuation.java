/*
 * A single shared continuation that ignores whatever it is resumed with and always reports the
 * empty coroutine context. Callers that must pass a continuation but want no result can hand over
 * INSTANCE.
 */
package app.flow.internal;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import org.jetbrains.annotations.NotNull;

public final class EmptyContinuation implements Continuation<Object> {
    public static final EmptyContinuation INSTANCE;
    public static final CoroutineContext EMPTY_CONTEXT;

    static {
        INSTANCE = new EmptyContinuation();
        EMPTY_CONTEXT = EmptyCoroutineContext.INSTANCE;
    }

    // The result is ignored.
    @Override
    public void resumeWith(Object result) {
    }

    @NotNull
    @Override
    public CoroutineContext getContext() {
        return EMPTY_CONTEXT;
    }
}
