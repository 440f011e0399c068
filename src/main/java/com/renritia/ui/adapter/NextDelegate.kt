/*
 * Supplies the holder for every AdapterImage row whose itemCategory is not 0. onBind sets nothing,
 * so each such row shows item_image_next exactly as inflated, whatever its data.
 */
package com.renritia.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.chad.library.adapter4.BaseMultiItemAdapter
import com.renritia.entity.Image
import com.renritia.jetbrains.R
import com.renritia.ui.adapter.AdapterImage.NextHolder

class NextDelegate : BaseMultiItemAdapter.OnMultiItemAdapterListener<Image, NextHolder> {

    override fun onBind(
        holder: NextHolder,
        position: Int,
        item: Image?,
    ) {
    }

    override fun onCreate(ctx: Context, parent: ViewGroup, viewType: Int): NextHolder {
        val inflater = LayoutInflater.from(ctx)
        return NextHolder(
            inflater.inflate(R.layout.item_image_next, parent, false),
        )
    }
}
