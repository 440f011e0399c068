/*
 * Builds a chapter list with two kinds of row. Ordinary chapters are drawn by an inline binder
 * much like AdapterChapter, with cover, date text, name, lock and a state-driven title colour. All
 * other entries are drawn by MoreHolderBinder. Each item's itemCategory picks the kind, and
 * ChapterHolder and MoreHolder give each kind its own holder type.
 */
package com.renritia.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.anythink.core.common.ui.component.RoundImageView
import com.chad.library.adapter4.BaseMultiItemAdapter
import com.renritia.base.BaseViewHolder
import com.renritia.entity.Chapter
import com.renritia.jetbrains.R
import app.util.BookHelper
import app.util.ImageLoader

class AdapterChapterDialog(private var bookId: String?) : BaseMultiItemAdapter<Chapter>() {
    /**
     * Only itemCategory 0 maps to type 0; every other value, for example 2, maps to type 1, so
     * each item lands on one of the two registered types.
     */
    init {
        // Type 0 is bound here and inflates item_chapter_dialog; type 1 is handled by
        // MoreHolderBinder, which inflates item_chapter_more.
        this.addItemType(0, object : BaseMultiItemAdapter.OnMultiItemAdapterListener<Chapter, ChapterHolder> {
            override fun onBind(holder: ChapterHolder, position: Int, item: Chapter?) {
                holder.findView<RoundImageView>(R.id.iv_cover).also {
                    it.setNeedRadiu(true)
                    it.setRadiusInDip(5)
                    ImageLoader.loadCenterCrop(it, item?.cover)
                }
                holder.findView<TextView>(R.id.tv_date).also {
                    it.text = "2020-12-02"
                }
                val titleView = holder.findView<TextView>(R.id.tv_title).also {
                    it.text = item?.name
                }
                holder.findView<ImageView>(R.id.iv_chapter_lock).also {
                    // As in the chapter list, a null or false isFree shows the lock, and resource
                    // 0 clears the image otherwise.
                    it.setImageResource(if (item?.isFree ?: false) 0 else R.mipmap.ic_chapter_lock)
                }
                val state = BookHelper.getChapterState(bookId, item?.chapterId)
                titleView.setTextColor(
                    ContextCompat.getColor(
                        context, when {
                            // The first state flag takes priority over the second, so a chapter
                            // with both set gets the highlight colour.
                            state.first -> R.color.chapter_highlight
                            state.second -> R.color.chapter_marked
                            else -> R.color.chapter_normal
                        }
                    )
                )
                holder.findView<View>(R.id.v_chapter_highlight).visibility = if (state.first) View.VISIBLE else View.INVISIBLE
            }

            override fun onCreate(context: Context, parent: ViewGroup, viewType: Int): ChapterHolder {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_chapter_dialog, parent, false)
                return ChapterHolder(view)
            }
        }).addItemType(1, MoreHolderBinder()).onItemViewType { position, list ->
            if (list[position].itemCategory == 0) 0 else 1
        }
    }

    class ChapterHolder(itemView: View) : BaseViewHolder(itemView)

    class MoreHolder(itemView: View) : BaseViewHolder(itemView)
}
