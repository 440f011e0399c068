/*
 * Pass-through interceptor: requests and replies cross it unchanged.
 */
package app.net

import okhttp3.Interceptor
import okhttp3.Response

/**
 * The reply end of the client's chain. Replies are handed on as the server sent them: the API's
 * envelope is read by the converter and ApiObserver, and a failed request reaches the observer's
 * onError.
 */
class ResponseInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // Failures from the chain are not caught here.
        return chain.proceed(chain.request())
    }
}
