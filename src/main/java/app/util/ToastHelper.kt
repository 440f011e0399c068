/*
 * Shows messages as system toasts or as views added to the bottom of an activity's decor view.
 * Both view-based methods use the same view id, so while either view is attached, further calls of
 * either kind are skipped. Finishing or null activities are ignored.
 */
package app.util

import android.app.Activity
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.session.AppState
import com.renritia.jetbrains.R
import com.renritia.ui.widgets.WindowToastView

object ToastHelper {

    /**
     * Null or empty messages are dropped; the toast uses the application context with long
     * duration.
     */
    fun showToast(msg: String?) {
        if (TextChecks.isNotEmpty(msg)) {
            Toast.makeText(AppState.instance.context, msg, Toast.LENGTH_LONG).show()
        }
    }

    fun hide() {
    }

    /**
     * Adds an 82dp-tall, full-width text view, inset 16dp at the sides and 120dp above the bottom
     * edge, whose text is parsed as HTML.
     */
    fun showTip(activity: Activity?, msg: String?) {
        if (activity == null || activity.isFinishing) {
            return
        }
        val decorV = activity.window.decorView as ViewGroup
        // Only one tip at a time: skip if a tip view is already attached
        if (decorV.findViewById<View>(R.id.windowToast) == null) {
            val tipTV = TextView(decorV.context)
            tipTV.id = R.id.windowToast
            val margin = DisplayUtil.dp2px(16f)
            val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(82f))
            params.setMargins(margin, 0, margin, DisplayUtil.dp2px(120f))
            params.gravity = Gravity.BOTTOM
            tipTV.setTextColor(ContextCompat.getColor(decorV.context, R.color.tipText))
            tipTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            tipTV.gravity = Gravity.CENTER
            tipTV.setLineSpacing(0f, 1.5f)
            tipTV.setBackgroundResource(R.drawable.tipBackground)
            decorV.addView(tipTV, params)
            tipTV.text = TextHelper.fromHtml(msg)
        }
    }

    /**
     * Same placement and one-at-a-time rule as showTip, but 62dp tall, with the message handed to
     * a WindowToastView after it is attached.
     */
    fun showWindowToast(activity: Activity?, msg: String?) {
        if (activity == null || activity.isFinishing) {
            return
        }
        val decorV = activity.window.decorView as ViewGroup
        if (decorV.findViewById<View>(R.id.windowToast) == null) {
            val windowToastView = WindowToastView(activity)
            windowToastView.id = R.id.windowToast
            val margin = DisplayUtil.dp2px(16f)
            val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(62f))
            params.setMargins(margin, 0, margin, DisplayUtil.dp2px(120f))
            params.gravity = Gravity.BOTTOM
            decorV.addView(windowToastView, params)
            windowToastView.setToast(msg, false)
        }
    }

}
