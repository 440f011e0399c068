/*
 * A text view whose setGradientBackground replaces its background with a GradientDrawable using a
 * single solid color and the given corner radius in pixels, so despite the name no color gradient
 * is drawn.
 */
package com.renritia.ui.widgets

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class GradientTextView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    AppCompatTextView(context, attrs, defStyleAttr) {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    fun setGradientBackground(radius: Float, color: Int) {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.setColor(color)
        gradientDrawable.setCornerRadius(radius)
        this.setBackground(gradientDrawable)
    }
}
