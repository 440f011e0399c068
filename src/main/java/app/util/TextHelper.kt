/*
 * Holds string, number and URL helpers, several of which return a fallback instead of throwing on
 * bad input.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.core.text.HtmlCompat
import app.session.AppState
import java.io.File
import kotlin.random.Random

object TextHelper {

    // Drops the query part and everything up to the last path separator
    fun getFileName(url: String?): String {
        if (url == null) {
            return ""
        }
        // Example: "dir/img.png?v=2" is cut to "dir/img.png" and then to "img.png"; a string
        // without a separator is returned whole.
        if (url.contains("?")) {
            var fileName = url.substring(0, url.indexOf("?"))
            val index = fileName.lastIndexOf(File.separator)
            if (index != -1) {
                fileName = fileName.substring(index + 1)
            }
            return fileName
        } else {
            val index = url.lastIndexOf(File.separator)
            if (index != -1) {
                return url.substring(index + 1)
            }
            return url
        }
    }

    /**
     * A null value is parsed as empty text; if parsing throws, the raw value is returned
     * unchanged.
     */
    fun fromHtml(value: String?): CharSequence? {
        try {
            return HtmlCompat.fromHtml(value ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT)
        } catch (ignored: Exception) {
        }
        return value
    }

    /**
     * toInt also fails on overflow, so "3000000000" gives false, as do empty strings.
     */
    fun isInteger(value: String): Boolean {
        var result = false
        if (!TextUtils.isEmpty(value)) {
            try {
                value.toInt()
                result = true
            } catch (ignored: RuntimeException) {
            }
        }
        return result
    }

    /**
     * Counts of 10000 and above are divided by 10000 with two decimals in the default locale, e.g.
     * 123456 gives "12.35" with no unit suffix.
     */
    fun formatCount(count: Int): String {
        if (count < 10000) {
            return count.toString()
        } else {
            return String.format("%.2f", count / 10000.toDouble())
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required when the default application context, which is not an
     * Activity, starts the browser; any failure is shown as a toast.
     */
    fun openUrl(url: String, context: Context = AppState.instance.context) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.data = Uri.parse(url)
            context.startActivity(intent)
        } catch (e: java.lang.Exception) {
            ToastHelper.showToast(e.message)
        }
    }

    fun parseIntOrZero(value: String?): Int {
        return value?.toIntOrNull() ?: 0
    }

    /**
     * The upper bound is inclusive: (1, 3) calls nextInt(1, 4) and yields 1, 2 or 3; from must not
     * exceed until.
     */
    fun randomInRange(from: Int, until: Int) : Int {
        return Random.nextInt(from, until + 1)
    }

}
