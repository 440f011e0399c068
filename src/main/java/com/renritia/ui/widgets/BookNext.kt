/*
 * A bottom bar with two buttons, back to the chapter list and next chapter, that slides in and out
 * vertically. animateSlide moves translationY between the view's height and 0 over 300 ms. The
 * shown, hidden and animating flags make repeated calls in the same direction do nothing and drop
 * any call made while a slide runs. Button clicks go to an optional ImageItemListener<Boolean>:
 * false with position 0 for the chapter list, true with position 1 for the next chapter.
 */
package com.renritia.ui.widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.renritia.jetbrains.R
import listener.ImageItemListener

class BookNext : ConstraintLayout, View.OnClickListener {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_book_next, this)
        val tvHome = findViewById<TextView>(R.id.tv_chapter_list)
        val tvNext = findViewById<TextView>(R.id.tv_next_chapter)
        tvHome.text = "返回章节列表"
        tvNext.text = "下一章"
        tvHome.setOnClickListener(this)
        tvNext.setOnClickListener(this)
    }

    // Slides the bar up into view or down out of view; ignored while a slide is running
    fun animateSlide(isShow: Boolean) {
        if (animating) {
            return
        }
        if (isShow) {
            // Clearing hidden before the shown check lets a later hide request run even when this
            // show is skipped.
            hidden = false
            if (shown) {
                return
            }
            animating = true
            shown = true
            // Starts one full height below its resting place; before layout the height is 0, so
            // the slide goes from 0 to 0.
            val fromY: Float = height.toFloat()
            val toY = 0f
            val animator = ObjectAnimator.ofFloat(this, "translationY", fromY, toY)
            animator.addListener(object : AnimatorListenerAdapter() {
                // animating is cleared only when the animation ends, so further calls are ignored
                // for the whole 300 ms.
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    animating = false
                }
            })
            animator.interpolator = LinearInterpolator()
            animator.duration = 300
            animator.start()
        } else {
            // Clearing shown first lets a later show request run again even when this hide is
            // skipped.
            shown = false
            if (hidden) {
                return
            }
            animating = true
            hidden = true
            val fromY: Float = 0f
            // Ends offset by the full height, which moves the bar below its laid-out position.
            val toY = height.toFloat()
            val animator = ObjectAnimator.ofFloat(this, "translationY", fromY, toY)
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    animating = false
                }
            })
            animator.interpolator = LinearInterpolator()
            animator.duration = 300
            animator.start()
        }
    }

    /**
     * shown and hidden both start false, so the first call in either direction animates.
     */
    private var shown = false
    private var hidden = false
    private var animating = false

    override fun onClick(v: View?) {
        // Clicks from any other view are ignored, and with no listener set both buttons do
        // nothing.
        val id = v?.id
        if (id == R.id.tv_chapter_list) {
            itemClickListener?.onItemClick(false, v, 0)
        } else if (id == R.id.tv_next_chapter) {
            itemClickListener?.onItemClick(true, v, 1)
        }
    }

    private var itemClickListener: ImageItemListener<Boolean>? = null

    fun setItemClickListener(listener: ImageItemListener<Boolean>?) {
        itemClickListener = listener
    }

    /**
     * Replaces the next-chapter label that the constructor set.
     */
    fun setNextTitle(text: String) {
        findViewById<TextView>(R.id.tv_next_chapter).text = text
    }
}
