/*
 * Shows one numbered "line" entry with a spinning loading icon, then swaps the spinner for a
 * button. showLine stores the line number and the listener, sets the label and starts an endless
 * rotation. After the given delay, or at once, refreshUnlockView stops the rotation, clears the
 * icon, shows the button, fills the tips and button text from AppState's superConfigWa and makes
 * the container clickable. The shared animator field is cancelled on each refresh, on each
 * showLine and on detach.
 */
package com.renritia.ui.widgets

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.renritia.jetbrains.R
import app.session.AppState

class UnlockWaView : ConstraintLayout, View.OnClickListener {
    var animator: ObjectAnimator? = null
    var listener: OnLineClickListener? = null
    /**
     * Stays 1 until showLine sets it, and it is the value handed to the listener on click.
     */
    var lineNumber: Int = 1

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layoutUnlockWa, this)
    }

    interface OnLineClickListener {
        fun onLineClick(lineNumber: Int)
    }

    /**
     * Reached only through the container's click listener, which is set in refreshUnlockView, so
     * clicks during the loading phase are not handled.
     */
    override fun onClick(view: View) {
        listener?.onLineClick(lineNumber)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        this.animator?.cancel()
    }

    /**
     * A resource id of 0 clears the image. If superConfigWa or its fields are null, the tips and
     * button show empty text.
     */
    fun refreshUnlockView() {
        this.animator?.cancel()
        val superConfigWa = AppState.getInstance().getConfig().superConfigWa

        findViewById<ConstraintLayout>(R.id.idWaContainer)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.idWaLoading).setImageResource(0)
        findViewById<TextView>(R.id.idWaButton).visibility = VISIBLE

        findViewById<TextView>(R.id.idWaTips).text = superConfigWa?.waItemTips2
        findViewById<TextView>(R.id.idWaButton).text = superConfigWa?.waItemBtn
    }

    fun showLine(lineNumber: Int, delay: Long, listener: OnLineClickListener) {
        this.lineNumber = lineNumber
        this.listener = listener
        findViewById<TextView>(R.id.idWaLine).text = "线路" + this.lineNumber
        // A view shown again drops the spinner of its last line.
        this.animator?.cancel()
        // Rotates from 0 to 360 degrees over 1200 ms and restarts forever, so one full turn every
        // 1.2 s until cancelled.
        val animator = ObjectAnimator.ofFloat(findViewById<View>(R.id.idWaLoading), "rotation", 0f, 360f)
        animator.setDuration(1200)
        animator.repeatCount = ValueAnimator.INFINITE
        animator.repeatMode = ValueAnimator.RESTART
        animator.start()
        this.animator = animator
        if (delay > 0) {
            // Posted on the line label so the refresh runs on the UI thread after delay ms. A
            // delay of 0 or less refreshes at once.
            findViewById<TextView>(R.id.idWaLine).postDelayed({ this.refreshUnlockView() }, delay)
        } else {
            refreshUnlockView()
        }
    }
}
