/*
 * Downloads an APK over HTTP GET in the background and reports the outcome to a DownloadListener.
 * download stores the URL, target directory and listener in fields and then starts the task.
 * doInBackground ignores its vararg params and reads those fields, so they must be set before
 * start. onPreExecute signals the start, progress goes out through execute while bytes stream to
 * disk, and onPostExecute turns the returned file or null into onSuccess or onError.
 * cancelDownload drops the connection and the listener, so the caller gets no more callbacks.
 */
package app.util

import android.content.Context
import task.BackgroundTask
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

class ApkDownloader(context: Context) : BackgroundTask<String?, Void?, File>(context) {
    private var listener: DownloadListener? = null
    private var url: String? = null
    private var savePath: String? = null
    /**
     * lateinit because it is only assigned inside doInBackground; the cancel and error paths check
     * isInitialized before touching it.
     */
    private lateinit var connection: HttpURLConnection


    override fun onPostExecute(result: File?) {
        notifyResult(result)
    }

    @Suppress("DEPRECATION")
    override fun onPreExecute() {
        listener?.onDownloadStart()
    }

    fun cancelDownload() {
        if (::connection.isInitialized) {
            connection.disconnect()
        }
        listener = null
        super.cancelTask()
    }

    @Suppress(
        "DEPRECATION",
        "BlockingMethodInNonBlockingContext",
        "ControlFlowWithEmptyBody",
        "TooGenericExceptionCaught"
    )
    override fun doInBackground(vararg params: String?): File? {
        if (TextChecks.isEmpty(url)) {
            return null
        }

        // Named by the MD5 of the URL, so the same URL always maps to the same file and a repeat
        // download overwrites it.
        val file = File(savePath, "${AppHelper.md5(url)}.apk")

        try {
            connection = URL(url).openConnection() as HttpURLConnection

            connection.apply {
                requestMethod = "GET"
                setRequestProperty("Content-Type", "application/octet-stream")
                doInput = true
                useCaches = false
                setRequestProperty("Connection", "Keep-Alive")
                connect()
            }

            // Any status other than 200 ends in null, which notifyResult reports as an error.
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                val contentLength = connection.contentLength
                val input = BufferedInputStream(connection.inputStream)
                val output = BufferedOutputStream(FileOutputStream(file))

                var totalRead = 0
                val buffer = ByteArray(8192)
                var bytesRead: Int
                var lastProgress = 0

                while (input.read(buffer).also { bytesRead = it } != -1) {
                    totalRead += bytesRead
                    output.write(buffer, 0, bytesRead)

                    // 计算进度百分比
                    val progress = ((totalRead.toFloat() / contentLength) * 100).toInt()

                    // 只在进度变化时更新UI; an unknown length (-1) gives no progress
                    if (contentLength > 0 && progress != lastProgress) {
                        // Remembering the last whole percentage allows at most one callback per
                        // percent. With 4096 of 8192 bytes read the value is 50, and later reads
                        // that still give 50 post nothing.
                        lastProgress = progress
                        execute {
                            listener?.onProgress(totalRead, contentLength, progress, url)
                        }
                    }
                }

                connection.disconnect()
                output.close()
                input.close()
                return file
            }

            return null
        } catch (ignore: Throwable) {
            ignore.printStackTrace()
            if (::connection.isInitialized) {
                connection.disconnect()
            }
            return null
        }
    }

    fun download(url: String?, cachePath: String, listener: DownloadListener?) {
        // These fields are written before start so that the background work sees this request; a
        // later call replaces them.
        this.listener = listener;
        this.url = url;
        this.savePath = cachePath;
        start()
    }


    fun notifyResult(file: File?) {
        if (file == null) {
            // A null file covers an empty URL, a non-200 status and any thrown error alike, and
            // all of them are reported with code 0 and an empty message.
            listener?.onError(0, "", url)
        } else {
            listener?.onSuccess(file, url)
        }
    }

    interface DownloadListener {
        fun onError(errorCode: Int, errorMsg: String?, url: String?)
        fun onDownloadStart()
        fun onSuccess(file: File, url: String?)
        @Suppress("UNUSED_PARAMETER")
        fun onProgress(downLoadSize: Int, totalSize: Int, progress: Int, url: String?)
    }

}
