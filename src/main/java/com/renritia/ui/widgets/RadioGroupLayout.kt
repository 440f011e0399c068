/*
 * A RadioGroup that wraps its children into rows from left to right instead of a single line.
 * onMeasure and onLayout apply the same rule: a child moves to a new row when its width plus
 * margins and both paddings would exceed the width. Each row is as tall as its tallest child plus
 * margins. Every child's layout params are cast to MarginLayoutParams.
 */
package com.renritia.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup

class RadioGroupLayout(context: Context, attrs: AttributeSet?) : RadioGroup(context, attrs) {
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val childCount = childCount
        // x and y hold the top-left corner for the next child, and rowMaxHeight holds the tallest
        // child in the current row.
        var x = paddingLeft
        var y = paddingTop
        var rowMaxHeight = 0

        var i = 0
        while (i < childCount) {
            val child = getChildAt(i)
            val lp = child.getLayoutParams() as ViewGroup.MarginLayoutParams
            // Example: with a width of 300, 10px paddings and x at 170, a 100px child with 10px
            // margins gives 170+10+100+10+10 = 300, which is not above 300, so it stays on this
            // row.
            if (x + lp.leftMargin + child.measuredWidth + lp.rightMargin + paddingRight > r - l) {
                x = paddingLeft
                y += rowMaxHeight
                // The new row starts with this child's height.
                rowMaxHeight = getChildAt(i).measuredHeight + lp.topMargin + lp.bottomMargin
            } else {
                rowMaxHeight = Math.max(
                    rowMaxHeight,
                    child.measuredHeight + lp.topMargin + lp.bottomMargin
                )
            }
            val cl = x + lp.leftMargin
            val ct = y + lp.topMargin
            val cr = cl + child.measuredWidth
            val cb = ct + child.measuredHeight
            child.layout(cl, ct, cr, cb)
            x += lp.leftMargin + child.measuredWidth + lp.rightMargin
            i++
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        // Children are measured first because the loop below reads their measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        var width = 0
        var height = 0

        var lineWidth = 0
        var lineHeight = 0
        val count = childCount
        for (i in 0..<count) {
            val child = getChildAt(i)
            val lp = child.getLayoutParams() as ViewGroup.MarginLayoutParams
            val childWidth = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val childHeight = child.measuredHeight + lp.topMargin + lp.bottomMargin

            if (lineWidth + childWidth + paddingLeft + paddingRight > widthSize) {
                width = lineWidth.coerceAtLeast(width)
                height += lineHeight
                lineHeight = childHeight
                lineWidth = childWidth
            } else {
                lineWidth += childWidth
                lineHeight = Math.max(lineHeight, childHeight)
            }
            // The last child adds the open row to the totals. With no children both stay 0, so the
            // size is only the padding unless the mode is EXACTLY.
            if (i == count - 1) {
                width = lineWidth.coerceAtLeast(width)
                height += lineHeight
            }
        }

        // EXACTLY takes the parent's size; any other mode uses the content size plus padding.
        setMeasuredDimension(
            if (widthMode == View.MeasureSpec.EXACTLY) widthSize else width + paddingLeft + paddingRight,
            if (heightMode == View.MeasureSpec.EXACTLY) heightSize else height + paddingTop + paddingBottom
        )
    }
}
