/*
 * Binds view type 1 of AdapterHome, chosen when itemCategory is "2", by passing the whole
 * HomeBookData row (which may be null) to BookCategory.setData. onCreate inflates
 * item_home_category unattached so that RecyclerView can add it.
 */
package com.renritia.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.chad.library.adapter4.BaseMultiItemAdapter
import com.renritia.entity.HomeBookData
import com.renritia.jetbrains.R
import com.renritia.ui.adapter.AdapterHome.ItemCategory

class CategoryDelegate : BaseMultiItemAdapter.OnMultiItemAdapterListener<HomeBookData, ItemCategory> {

    override fun onBind(holder: ItemCategory, position: Int, item: HomeBookData?) {
        holder.categoryView.setData(item)
    }

    override fun onCreate(ctx: Context, parent: ViewGroup, viewType: Int): ItemCategory {
        val inflater = LayoutInflater.from(ctx)
        val view = inflater.inflate(R.layout.item_home_category, parent, false)
        return ItemCategory(view)
    }
}
