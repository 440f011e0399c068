/*
 * Shows each Book on the shelf as a title and a rounded cover image, inflating item_book_shelf for
 * every row and filling it in onBindViewHolder.
 */
package com.renritia.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.anythink.core.common.ui.component.RoundImageView
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.renritia.entity.Book
import com.renritia.jetbrains.R
import app.util.ImageLoader

class AdapterBookShelf : BaseQuickAdapter<Book, QuickViewHolder>() {

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: Book?) {
        holder.getView<TextView>(R.id.tv_title).text = item?.title
        // The corner radius is set again on every bind before the image load starts, so a recycled
        // view keeps its 6 dip rounding whatever it showed before.
        holder.getView<RoundImageView>(R.id.iv_cover).also {
            it.setNeedRadiu(true)
            it.setRadiusInDip(6)
            ImageLoader.loadRounded(it, item?.cover)
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.item_book_shelf, parent)
    }
}
