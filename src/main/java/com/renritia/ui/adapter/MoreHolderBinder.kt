/*
 * Binds the type 1 rows of AdapterChapterDialog, inflating item_chapter_more and filling in the
 * item's name and a cover image rounded to 6 dip.
 */
package com.renritia.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.anythink.core.common.ui.component.RoundImageView
import com.chad.library.adapter4.BaseMultiItemAdapter
import com.renritia.entity.Chapter
import com.renritia.jetbrains.R
import app.util.ImageLoader

class MoreHolderBinder : BaseMultiItemAdapter.OnMultiItemAdapterListener<Chapter, AdapterChapterDialog.MoreHolder> {

    override fun onCreate(context: Context, parent: ViewGroup, viewType: Int): AdapterChapterDialog.MoreHolder {
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.item_chapter_more, parent, false)
        return AdapterChapterDialog.MoreHolder(itemView)
    }

    override fun onBind(holder: AdapterChapterDialog.MoreHolder, position: Int, item: Chapter?) {
        holder.setText(R.id.tv_more_name, item?.name)
        // The rounding is set on each bind so a recycled view keeps it; unlike the chapter row,
        // this row has no lock icon and no state colour.
        holder.findView<RoundImageView>(R.id.iv_cover).also {
                it.setNeedRadiu(true)
                it.setRadiusInDip(6)
                ImageLoader.loadCenterCrop(it, item?.cover)
            }
    }

}
