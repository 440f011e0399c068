/*
 * Starts suspending blocks directly on the calling thread without going through a dispatcher.
 * invokeInScope runs a block as the body of a scope coroutine and returns its value or the
 * suspension marker. startCoroutine starts a block with a given completion while the completion
 * context's thread elements are installed.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutine.support

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

// Runs [block] in place and completes this scope with its result, or reports suspension.
internal fun <T, R> ScopeCoroutine<T>.invokeInScope(receiver: R, block: suspend R.() -> T): Any? {
    val state = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (state === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val result = makeCompletingOnce(state)
    // The block has finished but child coroutines are still running, so the caller is told to
    // suspend until they end.
    if (result === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (result is CompletedExceptionally) throw result.cause
    return result.unboxState()
}

// Starts the block on the current thread without dispatching and resumes [completion] unless it suspended.
fun <R, T> (suspend R.() -> T).startCoroutine(receiver: R, completion: Continuation<T>) {
    val newCompletion = probeCoroutineCreated(completion)
    val value = try {
        val context = completion.context
        val oldValue = updateThreadContext(context, null)
        try {
            this.startCoroutineUninterceptedOrReturn(receiver, newCompletion)
        } finally {
            // This runs even when the start throws, so the thread's previous context is always put
            // back.
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        newCompletion.resumeWith(Result.failure(e))
        return
    }
    if (value !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        newCompletion.resumeWith(Result.success(value as T))
    }
}
