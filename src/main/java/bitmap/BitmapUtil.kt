/*
 * Makes a softly blurred background from a bitmap: it shrinks a copy, blurs it with a two-pass box
 * blur, and fades it in on the target view.
 */
package bitmap

import android.graphics.Bitmap
import android.widget.ImageView

/**
 * Blurred backgrounds behind a cover: a small copy of the cover, box-blurred, faded in.
 */
object BitmapUtil {

    /** Width of the copy that is blurred; the view scales it up, which softens it further. */
    private const val BLUR_WIDTH = 100

    private const val BLUR_RADIUS = 6

    /**
     * Shows a blurred copy of source in imageView, fading it in over fadeMs. The source itself is
     * left as it is (its owner, such as Glide, may still use it); the view owns the copy.
     */
    fun setBitmap(imageView: ImageView?, source: Bitmap, fadeMs: Long) {
        // A missing view or a recycled source leaves the view as it was.
        if (imageView == null || source.isRecycled) {
            return
        }
        imageView.setImageBitmap(blur(source, BLUR_RADIUS))
        // Alpha is set to zero first, so the fade always starts from transparent, even if the view
        // was already showing an image.
        imageView.alpha = 0f
        imageView.animate().alpha(1f).setDuration(fadeMs).start()
    }

    fun blur(source: Bitmap, radius: Int): Bitmap {
        // Example: a 400x600 source becomes 100x150, and one 60 pixels wide keeps its width, since
        // it is never scaled up. Long math keeps height times width from overflowing.
        val width = minOf(BLUR_WIDTH, source.width).coerceAtLeast(1)
        val height = (source.height.toLong() * width / source.width.coerceAtLeast(1)).toInt().coerceAtLeast(1)
        val scaled = Bitmap.createScaledBitmap(source, width, height, true)
        // createScaledBitmap may return the source itself. The mutable ARGB_8888 copy is what
        // setPixels writes into, so the source is never changed.
        val small = scaled.copy(Bitmap.Config.ARGB_8888, true)
        // Only the temporary scaled bitmap is recycled, never the caller's source or the copy that
        // is returned.
        if (scaled !== source && scaled !== small) {
            scaled.recycle()
        }
        val pixels = IntArray(width * height)
        small.getPixels(pixels, 0, width, 0, 0, width, height)
        // Blurring the rows and then the columns gives a square average; with radius 6, each pixel
        // averages up to 13x13 neighbours.
        val blurred = boxBlur(boxBlur(pixels, width, height, radius, true), width, height, radius, false)
        small.setPixels(blurred, 0, width, 0, 0, width, height)
        return small
    }

    /** One pass of a box blur, along the rows (horizontal) or along the columns. */
    private fun boxBlur(src: IntArray, width: Int, height: Int, radius: Int, horizontal: Boolean): IntArray {
        val out = IntArray(src.size)
        val lines = if (horizontal) height else width
        val length = if (horizontal) width else height
        for (line in 0 until lines) {
            for (i in 0 until length) {
                var a = 0
                var r = 0
                var g = 0
                var b = 0
                // Near an edge the window shrinks: at i = 0 with radius 6 it spans 0..6, so n = 7.
                val from = maxOf(0, i - radius)
                val to = minOf(length - 1, i + radius)
                for (k in from..to) {
                    val p = src[if (horizontal) line * width + k else k * width + line]
                    // ushr keeps alpha unsigned, whereas shr would sign-extend the top byte.
                    a += p ushr 24
                    r += (p shr 16) and 0xff
                    g += (p shr 8) and 0xff
                    b += p and 0xff
                }
                val n = to - from + 1
                // Integer division rounds each channel's average down.
                out[if (horizontal) line * width + i else i * width + line] =
                    ((a / n) shl 24) or ((r / n) shl 16) or ((g / n) shl 8) or (b / n)
            }
        }
        return out
    }
}
