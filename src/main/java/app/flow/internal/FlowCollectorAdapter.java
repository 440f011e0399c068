/*
 * Lets a send channel act as a flow collector: each emitted value goes straight into the channel's
 * suspending send.
 */
package app.flow.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.channels.SendChannel;
import kotlinx.coroutines.flow.FlowCollector;

// Forwards every emitted value to a channel.
public final class FlowCollectorAdapter implements FlowCollector<Object> {
    public final SendChannel delegate;

    public FlowCollectorAdapter(SendChannel delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object emit(final Object value, Continuation continuation) {
        final Object result = this.delegate.send(value, continuation);
        // The suspension marker is passed through so the caller suspends until send resumes it.
        // Any other immediate result is reported as Unit.
        return (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) ? result : Unit.INSTANCE;
    }
}
