package app.flow.internal;

import kotlinx.coroutines.flow.FlowCollector;

public abstract class FlowAbortKt {

    // Rethrows the exception unless it was raised for the given collector.
    public static final void checkCollector(AbortFlowException exception, FlowCollector collector) {
        // Compared by identity, so an equal but distinct collector still rethrows.
        if (exception.collector != collector) {
            throw exception;
        }
    }
}
