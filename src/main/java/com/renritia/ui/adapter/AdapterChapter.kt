/*
 * Lists a book's chapters, each row with a rounded cover, the chapter name, a lock icon for
 * chapters that are not free, and a title colour taken from a state pair that BookHelper looks up
 * by the bookId field and the chapter's id. bookId is internal and mutable, so changing it affects
 * only rows bound after the change.
 */
package com.renritia.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.anythink.core.common.ui.component.RoundImageView
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.renritia.entity.Chapter
import com.renritia.jetbrains.R
import app.util.BookHelper
import app.util.ImageLoader

class AdapterChapter(internal var bookId: String?) : BaseQuickAdapter<Chapter, QuickViewHolder>() {

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: Chapter?) {
        holder.getView<RoundImageView>(R.id.iv_cover).also {
            it.setNeedRadiu(true)
            it.setRadiusInDip(6)
            ImageLoader.loadCenterCrop(it, item?.cover)
        }
        val titleView = holder.getView<TextView>(R.id.tv_title).also {
            it.text = item?.name
        }
        holder.getView<ImageView>(R.id.iv_chapter_lock).also {
            // A null item or a null isFree counts as not free and shows the lock; resource 0
            // clears the image for free chapters, which also removes a lock left over from a
            // recycled row.
            it.setImageResource(if (item?.isFree ?: false) 0 else R.mipmap.ic_chapter_lock)
        }
        val state = BookHelper.getChapterState(bookId, item?.chapterId)
        // The first flag wins over the second: (true, true) and (true, false) both give the
        // highlight colour, (false, true) gives the marked colour and (false, false) the normal
        // one.
        titleView.setTextColor(
            ContextCompat.getColor(
                context, when {
                    state.first -> R.color.chapter_highlight
                    state.second -> R.color.chapter_marked
                    else -> R.color.chapter_normal
                }
            )
        )
        // INVISIBLE rather than GONE keeps the marker's space, so the row layout stays the same
        // whether or not the chapter is highlighted.
        holder.getView<View>(R.id.v_chapter_highlight).visibility = if (state.first) View.VISIBLE else View.INVISIBLE
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.item_chapter, parent)
    }
}
