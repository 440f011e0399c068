/*
 * Base RxJava observer that turns every reply, and every transport failure, into one success path
 * or one error path. Subclasses can therefore handle server errors and failed requests in the same
 * onError(ResultData).
 */
package app.net

import app.session.AppState
import app.util.CartoonLog
import app.util.TextChecks
import com.renritia.net.entity.ResultData
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Observer of one API reply, the envelope ResultData. A reply with code 1 goes to onSuccess, any
 * other reply to onError with the server's code and message, and a request that fails (no
 * connection, an HTTP error, an unreadable body) to onError with code -1 and the configured
 * network-error text. By default onSuccess and onError hand on to onResponseSuccess and
 * onResponseError, so a subclass overrides whichever pair it needs.
 */
abstract class ApiObserver<T> : Observer<ResultData<out T>> {
    /**
     * The Disposable is not kept, so this observer never cancels its own request.
     */
    override fun onSubscribe(d: Disposable) {}

    override fun onNext(response: ResultData<out T>) {
        // The reply is only read, so it is handed on as the observer's own type.
        @Suppress("UNCHECKED_CAST")
        val result = response as ResultData<T>
        if (result.isSuccess()) {
            onSuccess(result)
        } else {
            onError(result)
        }
    }

    /**
     * Turns a transport failure into a reply, so it takes the same onError path as a server error.
     */
    override fun onError(e: Throwable) {
        CartoonLog.log("request failed: $e")
        val text = AppState.getInstance().getAppJson().errorNet
        // Example: a timeout with errorNet empty gives code -1 and the exception's text as the
        // message; when errorNet is set, its text is used instead.
        onError(ResultData<T>(null, -1, if (TextChecks.isEmpty(text)) e.toString() else text))
    }

    override fun onComplete() {}

    open fun onSuccess(response: ResultData<T>) {
        onResponseSuccess(response)
    }

    /**
     * An override that skips super also skips onResponseError and its log line.
     */
    open fun onError(response: ResultData<T>) {
        onResponseError(response)
    }

    open fun onResponseSuccess(response: ResultData<T>) {}

    /**
     * The default only logs, so a subclass that shows errors to the user overrides it.
     */
    open fun onResponseError(response: ResultData<T>) {
        CartoonLog.log("request error " + response.code + ": " + response.error())
    }
}

/**
 * The untyped form, for observers that cast the payload themselves.
 */
typealias AnyApiObserver = ApiObserver<Any?>
