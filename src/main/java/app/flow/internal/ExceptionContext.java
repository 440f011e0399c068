/*
 * The cause is kept only as a public field. The CoroutineContext methods never read it.
 */
package app.flow.internal;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

// Carries a throwable alongside a coroutine context and delegates all context operations to it.
public final class ExceptionContext implements CoroutineContext {

    /**
     * Not part of any context lookup. Code that needs the throwable must read this field directly.
     */
    public final Throwable cause;

    /**
     * Every CoroutineContext method dereferences this field, so a null here makes each of them
     * throw NullPointerException. plus and minusKey return the wrapped context's result, so the
     * cause is not carried into the new context.
     */
    public final CoroutineContext context;

    public ExceptionContext(Throwable cause, CoroutineContext context) {
        this.cause = cause;
        this.context = context;
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        return context.fold(initial, operation);
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        return context.get(key);
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        return context.minusKey(key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext other) {
        return context.plus(other);
    }
}
