/*
 * Outline provider that gives a view rounded corners.
 */
package outline

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * Rounds the corners of the view it is set on by radiusPx, and clips its content to that shape.
 */
class RoundOutlineProvider(private val radiusPx: Int) : ViewOutlineProvider() {

    override fun getOutline(view: View, outline: Outline) {
        // Set here, so installing the provider is enough to turn clipping on. The bounds use the
        // view's current size each time the outline is asked for.
        view.clipToOutline = true
        outline.setRoundRect(0, 0, view.width, view.height, radiusPx.toFloat())
    }
}
