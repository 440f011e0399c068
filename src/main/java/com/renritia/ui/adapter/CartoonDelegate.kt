/*
 * Binds view type 1 of AdapterHome2 (item_category "1") by passing the item and the fixed
 * arguments 1 and 2 to CartoonContainerView.bind. It shares the ItemCartoon holder and the
 * item_home_cartoon layout with CartoonSimpleDelegate, which passes 0 and 3 instead.
 */
package com.renritia.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.chad.library.adapter4.BaseMultiItemAdapter
import com.renritia.entity.CartoonIndexItem
import com.renritia.jetbrains.R
import com.renritia.ui.adapter.AdapterHome2.ItemCartoon

class CartoonDelegate : BaseMultiItemAdapter.OnMultiItemAdapterListener<CartoonIndexItem, ItemCartoon> {

    override fun onBind(holder: ItemCartoon, position: Int, item: CartoonIndexItem?) {
        holder.cartoonView.bind(item, 1, 2)
    }

    override fun onCreate(ctx: Context, parent: ViewGroup, viewType: Int): ItemCartoon {
        val inflater = LayoutInflater.from(ctx)
        val view = inflater.inflate(R.layout.item_home_cartoon, parent, false)
        return ItemCartoon(view)
    }
}
