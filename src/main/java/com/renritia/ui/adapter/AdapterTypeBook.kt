/*
 * Binds Book items into layoutUpperJ rows that show the title, the description, the addTime text,
 * a wrapping group of category tags and a rounded cover.
 */
package com.renritia.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import app.util.BookHelper
import app.util.ImageLoader
import com.anythink.core.common.ui.component.RoundImageView
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.google.android.flexbox.FlexboxLayout
import com.renritia.entity.Book
import com.renritia.jetbrains.R

class AdapterTypeBook : BaseQuickAdapter<Book, QuickViewHolder>() {

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: Book?) {
        holder.getView<TextView>(R.id.idUpperX0).text = item?.title
        holder.getView<TextView>(R.id.idUpperM0).text = item?.describe
        holder.getView<TextView>(R.id.idUpperF0).text = item?.addTime
        val layoutTags = holder.getView<FlexboxLayout>(R.id.idUpperN0)
        // A book with no category passes a new empty list, so BookHelper always receives a
        // non-null list.
        BookHelper.showCategoryTags(layoutTags, item?.category ?: mutableListOf())
        // The cover is rounded at 13 dip and loaded with center-crop scaling, the same as the
        // private-book row.
        holder.getView<RoundImageView>(R.id.idUpperL0).apply {
            setNeedRadiu(true)
            setRadiusInDip(13)
            ImageLoader.loadCenterCrop(this, item?.cover)
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.layoutUpperJ, parent)
    }
}
