/*
 * Binds view type 3 of AdapterHome2 (item_category "3") with CartoonContainerView.bind(item, 0, 3)
 * and nothing else. CartoonStyleDelegate makes the same call and then also sets up tabs, so the
 * two delegates differ only in that step.
 */
package com.renritia.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.chad.library.adapter4.BaseMultiItemAdapter
import com.renritia.entity.CartoonIndexItem
import com.renritia.jetbrains.R
import com.renritia.ui.adapter.AdapterHome2.ItemCartoon

class CartoonSimpleDelegate : BaseMultiItemAdapter.OnMultiItemAdapterListener<CartoonIndexItem, ItemCartoon> {

    override fun onBind(holder: ItemCartoon, position: Int, item: CartoonIndexItem?) {
        holder.cartoonView.bind(item, 0, 3)
    }

    override fun onCreate(ctx: Context, parent: ViewGroup, viewType: Int): ItemCartoon {
        val inflater = LayoutInflater.from(ctx)
        val view = inflater.inflate(R.layout.item_home_cartoon, parent, false)
        return ItemCartoon(view)
    }
}
