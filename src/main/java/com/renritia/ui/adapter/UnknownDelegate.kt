/*
 * Gives AdapterHome2 rows with a null or unrecognized item_category the registered view type 0, so
 * they render as the item_home_empty layout. onBind does nothing because such a row has nothing to
 * show.
 */
package com.renritia.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.chad.library.adapter4.BaseMultiItemAdapter
import com.renritia.entity.CartoonIndexItem
import com.renritia.jetbrains.R
import com.renritia.ui.adapter.AdapterHome2.ItemUnknown

class UnknownDelegate : BaseMultiItemAdapter.OnMultiItemAdapterListener<CartoonIndexItem, ItemUnknown> {

    override fun onBind(holder: ItemUnknown, position: Int, item: CartoonIndexItem?) {
    }

    override fun onCreate(ctx: Context, parent: ViewGroup, viewType: Int): ItemUnknown {
        val inflater = LayoutInflater.from(ctx)
        val view = inflater.inflate(R.layout.item_home_empty, parent, false)
        return ItemUnknown(view)
    }
}
