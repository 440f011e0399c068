/*
 * A shared collector that takes every value and returns Unit at once, never suspending, so the
 * values are discarded.
 */
package app.flow.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class NoOpCollector implements FlowCollector<Object> {

    public static final NoOpCollector INSTANCE = new NoOpCollector();

    @Override
    public Object emit(Object value, Continuation continuation) {
        return Unit.INSTANCE;
    }
}
