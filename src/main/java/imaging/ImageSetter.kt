package imaging

import android.graphics.Bitmap
import android.widget.ImageView
import bitmap.BitmapUtil

/** Shows a blurred background; the work is BitmapUtil's. */
object ImageSetter {

    fun setBitmap(imageView: ImageView?, source: Bitmap, fadeMs: Long) = BitmapUtil.setBitmap(imageView, source, fadeMs)
}
