/*
 * Network logging for the OkHttp chain: one line going out and one coming back.
 */
package app.net

import app.util.CartoonLog
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs each request's method and URL, then its reply's status and time, or the failure.
 */
class LogInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val start = System.currentTimeMillis()
        CartoonLog.log("--> " + request.method + " " + request.url)
        val response = try {
            chain.proceed(request)
        } catch (e: IOException) {
            CartoonLog.log("<-- failed " + request.url + ": " + e)
            throw e
        }
        // The time is measured around proceed, so it covers the rest of the chain and the server's
        // reply.
        CartoonLog.log("<-- " + response.code + " " + request.url + " (" + (System.currentTimeMillis() - start) + " ms)")
        return response
    }
}
