/*
 * Decodes bitmaps off the main thread, from an http or https URL or from an asset path, and hands
 * the result to a callback on the main thread. loadAsync queues the work on a shared pool,
 * loadBitmap chooses the source, and downloadBitmap performs the network fetch. Any failure is
 * delivered as a null bitmap rather than an exception.
 */
package app.ads.loader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ImageLoader {
    /**
     * The cached pool reuses idle threads and starts new ones for concurrent requests. Its threads
     * are daemons, so they never keep the process alive.
     */
    private val executor: ExecutorService = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "MediaLoader").apply {
            isDaemon = true
        }
    }
    private val mainHandler = Handler(Looper.getMainLooper())

    fun loadAsync(path: String, context: Context, callback: (Bitmap?) -> Unit) {
        executor.execute {
            loadBitmap(path, context, callback)
        }
    }

    // Loads from a URL or from the app's assets; the callback runs on the main thread
    private fun loadBitmap(path: String, context: Context, callback: (Bitmap?) -> Unit) {
        var result: Bitmap? = null
        try {
            if (path.startsWith("http://", ignoreCase = true) || path.startsWith("https://", ignoreCase = true)) {
                result = downloadBitmap(path)
            } else {
                context.assets.open(path).use { stream ->
                    result = BitmapFactory.decodeStream(stream)
                }
            }
        } catch (throwable: Throwable) {
            throwable.message
        }
        // The result is copied into a val so the posted lambda captures a fixed value instead of
        // the mutable var.
        val bitmap = result
        mainHandler.post {
            callback(bitmap)
        }
    }

    private fun downloadBitmap(urlString: String): Bitmap? {
        val connection = URL(urlString).openConnection() as HttpURLConnection
        connection.connectTimeout = 10_000
        connection.readTimeout = 10_000
        connection.requestMethod = "GET"
        connection.instanceFollowRedirects = true
        return try {
            connection.inputStream.use { stream ->
                BitmapFactory.decodeStream(stream)
            }
        } finally {
            // The connection is disconnected even when decoding or reading throws. The exception
            // still reaches the catch in loadBitmap.
            connection.disconnect()
        }
    }
}
