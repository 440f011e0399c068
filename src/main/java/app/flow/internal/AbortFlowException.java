package app.flow.internal;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.flow.FlowCollector;

/**
 * Extends CancellationException so coroutine machinery treats the abort as cancellation rather
 * than failure.
 */
public final class AbortFlowException extends CancellationException {
    /**
     * Identifies which collector raised the abort; transient keeps it out of serialized form.
     */
    public final transient FlowCollector<?> collector;

    public AbortFlowException(FlowCollector<?> collector) {
        super("Flow was aborted, no more elements needed");
        this.collector = collector;
    }

    // The exception is used for control flow only, so no stack trace is recorded.
    @Override
    public Throwable fillInStackTrace() {
        this.setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
