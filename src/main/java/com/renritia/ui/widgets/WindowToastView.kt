/*
 * A banner that shows HTML-formatted text and, once shown, fades in over 200 ms, stays three
 * seconds, fades out, stays hidden three seconds and repeats. Each fade's end listener posts the
 * opposite fade, and the shown flag gates both fades. hideToast stops the loop by clearing that
 * flag, cancelling the animator and removing the posted tasks.
 */
package com.renritia.ui.widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.renritia.jetbrains.R

import app.util.TextHelper

class WindowToastView(context: Context) : ConstraintLayout(context) {
    /**
     * Pause after each fade, in both states; with the 200 ms fades one full cycle takes 200 + 3000
     * + 200 + 3000 = 6400 ms.
     */
    private val duration: Long = 3000

    private var shown = false

    private var animator: ObjectAnimator? = null

    // The fades each one posts for the next, kept so that hideToast can take them back.
    private val fadeInTask = Runnable { fadeIn() }
    private val fadeOutTask = Runnable { fadeOut() }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_window_toast, this, true)
    }

    /**
     * The text is replaced on every call; with showAnim false, a loop already running keeps going
     * with the new text.
     */
    fun setToast(toast: String?, showAnim: Boolean) {
        (findViewById<View?>(R.id.toast_text) as TextView).text = TextHelper.fromHtml(toast)
        if (showAnim) {
            // Posted rather than called, so the loop starts on a later pass of the UI queue.
            post(Runnable { this.showToast() })
        }
    }

    /**
     * The animator is kept so hideToast can cancel this fade partway through.
     */
    fun fadeIn() {
        if (!this.shown) {
            return
        }

        this.animator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).apply {
            setDuration(200)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    this@WindowToastView.postDelayed(fadeOutTask, this@WindowToastView.duration)
                }
            })
            start()
        }
    }

    fun fadeOut() {
        if (!this.shown) {
            return
        }
        this.animator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f).apply {
            setDuration(200)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    this@WindowToastView.postDelayed(fadeInTask, this@WindowToastView.duration)
                }
            })
            start()
        }
    }

    fun showToast() {
        // A second call while shown returns here, so only one fade loop runs at a time.
        if (this.shown) {
            return
        }
        this.shown = true

        visibility = VISIBLE
        // Starts transparent so the first fade-in begins from alpha 0.
        alpha = 0f
        fadeIn()
    }

    fun hideToast() {
        // Cleared before cancel because cancelling still ends the animation, and its end listener
        // posts another fade. That fade and any earlier one are taken back below, so a showToast
        // soon after starts the only loop.
        this.shown = false

        if (this.animator != null) {
            this.animator!!.cancel()
        }
        this.animator = null
        removeCallbacks(fadeInTask)
        removeCallbacks(fadeOutTask)
        // Left opaque while gone; the next showToast sets it back to 0 before fading in.
        alpha = 1f

        visibility = GONE
    }

    override fun onDetachedFromWindow() {
        // Called before super so the loop and its posted fades stop as the view leaves the window.
        hideToast()

        super.onDetachedFromWindow()
    }
}
