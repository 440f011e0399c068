/*
 * An image view that bobs back and forth diagonally while it holds a drawable. setImageDrawable
 * drives the animation: a non-null drawable starts it and null stops it. The AnimatorSet is built
 * lazily and dropped when stopped, so the next start builds a fresh one. Detaching, reset, and a
 * top margin of zero or less all stop it as well.
 */
package com.renritia.ui.widgets

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.util.DisplayUtil

class HandelImage(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    AppCompatImageView(context, attrs, defStyleAttr) {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    var animatorSet: AnimatorSet? = null
    private fun startAnimation() {
        if (null == animatorSet) {
            // Both animators last 300ms, repeat forever, reverse, and play together, so the view
            // moves 20dp right and 20dp down and then back along the same diagonal.
            val flyRightX = ObjectAnimator.ofFloat(this, "translationX", 0f, DisplayUtil.dp2px(20f).toFloat())
            flyRightX.setDuration(300)
            flyRightX.setRepeatCount(ValueAnimator.INFINITE)
            flyRightX.setRepeatMode(ValueAnimator.REVERSE)
            flyRightX.setInterpolator(AccelerateDecelerateInterpolator())
            val flyDownY = ObjectAnimator.ofFloat(this, "translationY", 0f, DisplayUtil.dp2px(20f).toFloat())
            flyDownY.setDuration(300)
            flyDownY.setRepeatCount(ValueAnimator.INFINITE)
            flyDownY.setRepeatMode(ValueAnimator.REVERSE)
            flyDownY.setInterpolator(AccelerateDecelerateInterpolator())
            animatorSet = AnimatorSet()
            animatorSet!!.playTogether(flyRightX, flyDownY)
        }
        animatorSet?.start()
    }

    private fun stopAnimation() {
        if (null != animatorSet) {
            animatorSet!!.cancel()
            // Cleared so that the next startAnimation builds a new set instead of restarting the
            // cancelled one.
            animatorSet = null
        }
    }

    fun reset() {
        stopAnimation()
        setImageResource(0)
    }

    /**
     * Clones the parent's constraints, changes only this view's top margin by its id, and applies
     * them back. This needs the view to be a direct child with an id. A margin of zero or less
     * also stops the animation and clears the image.
     */
    fun setTopMargin(marginTop: Int, constraintLayout: ConstraintLayout) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)
        constraintSet.setMargin(id, ConstraintSet.TOP, marginTop)
        constraintSet.applyTo(constraintLayout)
        if (marginTop <= 0) {
            reset()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Without this, the infinitely repeating animators would keep running after the view
        // leaves the window.
        stopAnimation()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        if (null != drawable) {
            startAnimation()
        } else {
            stopAnimation()
        }
    }
}
