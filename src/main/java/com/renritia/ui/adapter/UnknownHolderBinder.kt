/*
 * Supplies the type 0 row of AdapterEHCartoons: it only inflates item_cartoon_unknown, so these
 * rows show the layout as inflated, whatever the item holds.
 */
package com.renritia.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.chad.library.adapter4.BaseMultiItemAdapter
import com.renritia.entity.CartoonItem
import com.renritia.jetbrains.R

class UnknownHolderBinder : BaseMultiItemAdapter.OnMultiItemAdapterListener<CartoonItem, AdapterEHCartoons.ItemUnknown> {

    override fun onCreate(context: Context, parent: ViewGroup, viewType: Int): AdapterEHCartoons.ItemUnknown {
        return AdapterEHCartoons.ItemUnknown(
            LayoutInflater.from(context).inflate(R.layout.item_cartoon_unknown, parent, false)
        )
    }

    /**
     * Because nothing is written, every row of this type looks the same.
     */
    override fun onBind(holder: AdapterEHCartoons.ItemUnknown, position: Int, item: CartoonItem?) {
        // Nothing to bind.
    }
}
