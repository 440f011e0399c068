/*
 * Reads screen metrics and converts units through the resources of a given or default context, and
 * adjusts the status bar of an activity.
 */
package app.util

import android.app.Activity
import android.content.Context
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import com.renritia.jetbrains.R
import app.session.AppState

object DisplayUtil {
    fun getScreenHeight(context: Context = AppState.getInstance().context): Int {
        return context.resources.displayMetrics.heightPixels
    }

    fun getScreenWidth(context: Context = AppState.getInstance().context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    fun dp2px(dpVal: Float, context: Context = AppState.getInstance().context): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28px.
        return (dpVal * scale + 0.5f).toInt()
    }

    fun getStatusBarHeight(context: Context = AppState.getInstance().context): Int {
        val identifier: Int = context.resources
            .getIdentifier("status_bar_height", "dimen", "android")
        return try {
            // If the system dimen cannot be read, this falls back to 25dp converted through dp2px.
            context.resources.getDimensionPixelSize(identifier)
        } catch (e: Exception) {
            dp2px(25f)
        }
    }

    fun isStatusBarColorSupported(activity: Activity): Boolean {
        val statusBarColor = ContextCompat.getColor(
            activity,
            R.color.colorA
        )
        // -1 is the color int of opaque white, so this is false only when colorA resolves to
        // opaque white.
        return -1 != statusBarColor
    }

    fun setLightStatusBar(activity: Activity, lightStatusBar: Boolean) {
        val window = activity.window
        // Passing true asks for dark status bar icons suited to a light background.
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars =
            lightStatusBar
    }
}
