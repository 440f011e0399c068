/*
 * A LinearLayoutManager whose smooth scrolls use an inner scroller that centers the target item
 * and moves at a fixed speed per pixel. Horizontal scrolling that throws IndexOutOfBoundsException
 * reports 0 pixels scrolled, and predictive item animations are turned off.
 */
package com.renritia.ui.widgets

import android.content.Context
import android.graphics.PointF
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class ListLayoutManager(
    context: Context,
    orientation: Int,
    reverseLayout: Boolean,
    private var scrollSpeed: Float = 0.1f
) : LinearLayoutManager(context, orientation, reverseLayout) {
    private inner class ManagerSmoothScroller(context: Context?) : LinearSmoothScroller(context) {
        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
            return this@ListLayoutManager.computeScrollVectorForPosition(targetPosition)
        }

        /**
         * calculateDtToFit ignores the snap preference, so centering wins over this value.
         */
        override fun getVerticalSnapPreference(): Int {
            return SNAP_TO_START
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            return scrollSpeed
        }

        // Centers the target view inside the visible box
        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
            // Example: for a box of 0..1000 and a view at 1200..1400, the result is 500 - 1300 =
            // -800, which moves the view to 400..600, centered.
            return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2)
        }
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        var scrolled = 0
        try {
            scrolled = super.scrollHorizontallyBy(dx, recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
        return scrolled
    }

    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: RecyclerView.State?, position: Int) {
        // A null recyclerView passes a null context to the scroller.
        val smoothScroller = ManagerSmoothScroller(recyclerView?.context)
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }
}
