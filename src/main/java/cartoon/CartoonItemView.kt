/*
 * Builds one grid cell in code, with a cover image, a one-line title and a one-line tag row, sized
 * from the width the grid passes in.
 */
package cartoon

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util.BookHelper
import app.util.DisplayUtil
import app.util.ImageLoader
import com.renritia.entity.CartoonItem

/**
 * One cartoon in a home section's grid: its cover, title and tags. A tap opens the cartoon's
 * detail with the cover as the shared element.
 */
class CartoonItemView(context: Context) : LinearLayout(context) {
    private val coverView = ImageView(context)
    private val titleView = TextView(context)
    private val tagView = TextView(context)
    private var item: CartoonItem? = null

    init {
        orientation = VERTICAL
        coverView.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(coverView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        titleView.textSize = 14f
        titleView.setTextColor(Color.parseColor("#333333"))
        titleView.maxLines = 1
        titleView.ellipsize = TextUtils.TruncateAt.END
        addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = DisplayUtil.dp2px(4f, context)
        })
        tagView.textSize = 12f
        tagView.maxLines = 1
        tagView.ellipsize = TextUtils.TruncateAt.END
        addView(tagView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // The item is read at tap time, so the latest setData decides what opens. Before any
        // setData, the call gets null.
        setOnClickListener { BookHelper.openCartoon(context, item, coverView) }
    }

    /**
     * widthPx is the item's width. Style 0 shows the portrait cover (3:4); any other style shows
     * the wide image (16:9), or the cover when the item has none. Tags are drawn in categoryColor.
     */
    fun setData(item: CartoonItem, widthPx: Int, style: Int, categoryColor: Int) {
        this.item = item
        val wide = style != 0
        // Example: widthPx 300 gives a height of 400 for the portrait cover and 168 for the wide
        // image (300*9/16 rounded down). layoutParams exists because init added the view with
        // them.
        coverView.layoutParams.height = if (wide) widthPx * 9 / 16 else widthPx * 4 / 3
        // Needed because the height was changed in place on the existing params.
        coverView.requestLayout()
        // In the wide style, a null or empty wide image falls back to the cover.
        val image = if (wide && !item.crosswise_img.isNullOrEmpty()) item.crosswise_img else item.cover
        ImageLoader.loadRounded(coverView, image)
        titleView.text = item.title
        // Category titles are joined with spaces, and a null title becomes empty; without
        // categories, hot_const is shown instead.
        tagView.text = if (item.existCategory()) item.category!!.joinToString(" ") { it.title ?: "" } else item.hot_const
        tagView.setTextColor(categoryColor)
    }
}
