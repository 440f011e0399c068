/*
 * Binds Book items into layoutUpperH rows, each showing the title, the description, a
 * chapter-count line and a cover image.
 */
package com.renritia.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import app.util.ImageLoader
import com.anythink.core.common.ui.component.RoundImageView
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.renritia.entity.Book
import com.renritia.jetbrains.R

// Book row: title, description, latest chapter count "更新至第N话" and the rounded cover.
class AdapterPrivateBook : BaseQuickAdapter<Book, QuickViewHolder>() {

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: Book?) {
        holder.getView<TextView>(R.id.idUpperX0).text = item?.title
        holder.getView<TextView>(R.id.idUpperM0).text = item?.describe
        // The chapter count is inserted through %s, so a chapters value of 12 gives 更新至第12话.
        holder.getView<TextView>(R.id.idUpperY0).text = String.format("更新至第%s话", item?.chapters)
        // The corners are rounded to 13 dip before the cover is loaded with center-crop scaling.
        holder.getView<RoundImageView>(R.id.idUpperL0).apply {
            setNeedRadiu(true)
            setRadiusInDip(13)
            ImageLoader.loadCenterCrop(this, item?.cover)
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.layoutUpperH, parent)
    }
}
