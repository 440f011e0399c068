/*
 * Sets images on a round image view and, in some cases, darkens them with a multiply filter in
 * light grey. The filter is used only when the view's context is an Activity and
 * DisplayUtil.isStatusBarColorSupported returns false for it. Both the bitmap entry point and the
 * drawable entry point check this, so images set either way are treated the same.
 */
package com.renritia.ui.widgets

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.anythink.core.common.ui.component.RoundImageView
import app.util.DisplayUtil

class StyleImageView : RoundImageView {
    /**
     * With MULTIPLY each channel is scaled by 0xCC/0xFF, about 80%: white becomes #CCCCCC and
     * black stays black.
     */
    private val filterColor = Color.parseColor("#CCCCCC")

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun setImageBitmap(bm: Bitmap?) {
        // When there is no bitmap or the context is not an Activity, the image is set without any
        // filter.
        if (bm != null && context is Activity) {
            val activity = context as Activity
            if (!DisplayUtil.isStatusBarColorSupported(activity)) {
                // The bitmap is wrapped in a drawable so a colour filter can be attached, with the
                // view's resources supplying its density.
                val bitmapDrawable = BitmapDrawable(resources, bm)
                bitmapDrawable.colorFilter =
                        PorterDuffColorFilter(filterColor, PorterDuff.Mode.MULTIPLY)
                super.setImageDrawable(bitmapDrawable)
            }
        }

        super.setImageBitmap(bm)
    }

    override fun setImageDrawable(drawable: Drawable?) {
        if (drawable != null && context is Activity) {
            val activity = context as Activity
            if (!DisplayUtil.isStatusBarColorSupported(activity)) {
                // mutate keeps the filter out of the state that the resource's other drawables share.
                drawable.mutate().colorFilter =
                        PorterDuffColorFilter(filterColor, PorterDuff.Mode.MULTIPLY)
            }
        }
        super.setImageDrawable(drawable)
    }
}
