/*
 * A horizontal row of five star images. Tapping star i sets the rating to i+1. The rating setter
 * clamps the value to 0..starCount and shows the first rating stars as filled and the rest as
 * empty.
 */
package com.renritia.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.LinearLayoutCompat
import com.renritia.jetbrains.R

class StarRatingView(context: Context, attrs: AttributeSet) : LinearLayoutCompat(context, attrs) {
    val emptyStarRes: Int = R.mipmap.ic_star_empty
    val filledStarRes: Int = R.mipmap.ic_star_filled
    /**
     * The "= 0" initializer writes the backing field without calling the setter. Example: setting
     * 7 stores 5 and fills every star, and setting -1 stores 0.
     */
    var rating: Int = 0 // 当前评分
        set(rating) {
            field = rating.coerceIn(0, starCount)
            for (i in 0..<childCount) {
                // The cast assumes every child is an ImageView.
                val star = getChildAt(i) as ImageView
                if (i < field) {
                    star.setImageResource(filledStarRes)
                } else {
                    star.setImageResource(emptyStarRes)
                }
            }
        }
    /**
     * This is initialized before init runs, because init comes later in declaration order.
     */
    val starCount: Int = 5

    init {
        this.setOrientation(HORIZONTAL)
        for (i in 0..<starCount) {
            val star = ImageView(context)
            star.setImageResource(emptyStarRes)
            star.setOnClickListener(OnClickListener { view: View? ->
                this@StarRatingView.rating = i + 1
            })
            addView(star)
        }
    }
}
