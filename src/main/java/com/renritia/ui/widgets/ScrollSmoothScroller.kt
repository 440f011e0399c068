/*
 * A base class for LinearSmoothScroller with a fixed speed and start-snapping on both axes; the
 * constructor is protected, so only subclasses create it, and they pass a null context.
 */
package com.renritia.ui.widgets

import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * 控制平滑滚动的速度
 */
open class ScrollSmoothScroller protected constructor() : LinearSmoothScroller(null) {
    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
        // Example: at 480 dpi this gives about 0.021ms per pixel, so 1000px takes about 21ms. Null
        // metrics throw because of the non-null assertion.
        return 10.0F / displayMetrics?.densityDpi!!
    }

    override fun getVerticalSnapPreference(): Int {
        return SNAP_TO_START
    }

    override fun getHorizontalSnapPreference(): Int {
        return SNAP_TO_START
    }
}
