package com.renritia.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.chad.library.adapter4.BaseMultiItemAdapter
import com.renritia.entity.CartoonIndexItem
import com.renritia.jetbrains.R
import com.renritia.ui.adapter.AdapterHome2.ItemCartoon

/**
 * Type 2 (item_category "2"). It binds like CartoonSimpleDelegate and also sets up tabs from
 * categorys and style. Both are null when the item is null.
 */
class CartoonStyleDelegate : BaseMultiItemAdapter.OnMultiItemAdapterListener<CartoonIndexItem, ItemCartoon> {

    override fun onBind(h: ItemCartoon, p: Int, item: CartoonIndexItem?) {
        h.cartoonView.bind(item, 0, 3)
        h.cartoonView.setupTabs(item?.categorys, item?.style)
    }

    override fun onCreate(ctx: Context, p: ViewGroup, t: Int): ItemCartoon {
        val inflater = LayoutInflater.from(ctx)
        val view = inflater.inflate(R.layout.item_home_cartoon, p, false)
        return ItemCartoon(view)
    }
}
