/*
 * Binds view type 2 of AdapterHome2 (item_category "2"). It makes the same bind call as the simple
 * variant, then calls setupTabs with the item's categorys and style, both of which are null when
 * the item is null.
 */
package com.renritia.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.chad.library.adapter4.BaseMultiItemAdapter
import com.renritia.entity.CartoonIndexItem
import com.renritia.jetbrains.R
import com.renritia.ui.adapter.AdapterHome2.ItemCartoon

class CartoonStyleDelegate : BaseMultiItemAdapter.OnMultiItemAdapterListener<CartoonIndexItem, ItemCartoon> {

    override fun onBind(holder: ItemCartoon, position: Int, item: CartoonIndexItem?) {
        holder.cartoonView.bind(item, 0, 3)
        // Holders are pooled per view type, so only type 2 holders ever have tabs set up here.
        holder.cartoonView.setupTabs(item?.categorys, item?.style)
    }

    override fun onCreate(ctx: Context, parent: ViewGroup, viewType: Int): ItemCartoon {
        val inflater = LayoutInflater.from(ctx)
        val view = inflater.inflate(R.layout.item_home_cartoon, parent, false)
        return ItemCartoon(view)
    }
}
