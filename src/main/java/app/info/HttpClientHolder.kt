/*
 * Keeps one process-wide OkHttp builder configuration and produces clients from it.
 * Provider.getInstance uses double-checked locking on the volatile companion instance, so all
 * callers share one holder. Its constructor prepares a builder with the default timeout, retry on
 * connection failure, the header, log and response interceptors, and a direct connection.
 * buildClient writes the requested timeouts into that shared builder before building, so the
 * builder keeps the last timeout it was given.
 */
package app.info

import app.net.HeaderInterceptor
import app.net.LogInterceptor
import app.net.ResponseInterceptor
import java.net.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

class HttpClientHolder {

    /**
     * Nullable so that buildClient can rebuild it when it is null.
     */
    private var builder: OkHttpClient.Builder? = null

    init {
        initBuilder()
    }

    fun initBuilder() {
        builder = OkHttpClient.Builder()
                .writeTimeout(DeviceInfo.getTimeout().toLong(), TimeUnit.SECONDS)
                .readTimeout(DeviceInfo.getTimeout().toLong(), TimeUnit.SECONDS)
                .connectTimeout(DeviceInfo.getTimeout().toLong(), TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(HeaderInterceptor())
                .addInterceptor(LogInterceptor())
                .addInterceptor(ResponseInterceptor())
                //关键：设置没有代理
                .proxy(Proxy.NO_PROXY)
    }

    /**
     * 构建 Client
     */
    fun buildClient(timeout: Int): OkHttpClient {
        if (builder == null) {
            initBuilder()
        }
        // Overwrites all three timeouts on the shared builder before building, so buildClient(60)
        // yields 60-second write, read and connect timeouts.
        builder!!
                .writeTimeout(timeout.toLong(), TimeUnit.SECONDS)
                .readTimeout(timeout.toLong(), TimeUnit.SECONDS)
                .connectTimeout(timeout.toLong(), TimeUnit.SECONDS)
        return builder!!.build()
    }

    class Provider {
        fun getInstance(): HttpClientHolder? {
            var instance = HttpClientHolder.instance

            // The first read skips locking once an instance exists. The second read inside
            // synchronized ensures only one thread creates the holder. @Volatile makes the stored
            // instance visible to other threads.
            if (instance == null) {
                synchronized(this) {
                    instance = HttpClientHolder.instance
                    if (instance == null) {
                        instance = HttpClientHolder()
                        HttpClientHolder.instance = instance
                    }
                }
            }
            return instance
        }
    }

    companion object {
        @Volatile
        var instance: HttpClientHolder? = null

        val provider: Provider = Provider()
    }

}
