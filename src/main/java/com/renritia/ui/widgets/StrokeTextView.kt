/*
 * Draws its text twice to give it an outline, first through an inner TextView and then through
 * this view. The inner view is built from the same XML attributes. Its paint is set to fill and
 * stroke with width 5 and white colour. Layout calls, measure calls and layout params are passed
 * on to it, and on each measure it takes this view's text, so both texts share bounds and content.
 * onDraw paints the inner view between two super.onDraw calls, so the widened strokes sit under
 * this view's own glyphs.
 */
package com.renritia.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

class StrokeTextView : AppCompatTextView {
    /**
     * Created in the three-argument constructor and never cleared, so the non-null assertions
     * below hold after construction.
     */
    var textView: TextView? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        textView = TextView(context, attrs, defStyleAttr)
    }

    /**
     * Runs on every draw, so a gravity change on this view reaches the inner view by the next
     * frame and the two texts stay aligned.
     */
    fun applyStroke() {
        val tv = textView!!

        val tp = tv.paint
        tp.strokeWidth = 5f
        tp.style = Paint.Style.FILL_AND_STROKE
        textView?.setTextColor(Color.parseColor("#FFFFFF"))
        textView?.gravity = gravity
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        applyStroke()
        // The inner view draws the stroked outline; the second super call draws the plain text over it.
        textView!!.draw(canvas)
        super.onDraw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Uses the same bounds as this view so the outline lands under the plain text.
        textView!!.layout(left, top, right, bottom)
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val tv = textView!!

        val text = tv.text
        // The inner view only gets its text here, so the outline shows whatever text this view had
        // at its last measure pass.
        if (text == null || text != getText()) {
            textView!!.setText(getText())
            postInvalidate()
        }
        // Measured with the same specs as this view so both get matching sizes.
        textView!!.measure(widthMeasureSpec, heightMeasureSpec)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        textView!!.setLayoutParams(params)
        super.setLayoutParams(params)
    }
}
