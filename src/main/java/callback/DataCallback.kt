/*
 * Result callback for data requests; a failure arrives as a code and a message, not as an
 * exception.
 */
package callback

/**
 * Result of a data request: onSuccess with the loaded data, or onError with a code and a message.
 * T is the type of the data; a callback for any data (AnyDataCallback) also serves a request for
 * a narrower type.
 */
interface DataCallback<in T> {
    fun onSuccess(data: T)

    fun onError(code: Int, error: String)
}

/**
 * The untyped form, for callbacks that take any data and cast it themselves.
 */
typealias AnyDataCallback = DataCallback<Any?>
