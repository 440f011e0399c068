/*
 * Binds the banner row of AdapterHome2 (item_category "4", view type 7) by handing the item's
 * banner list to CartoonBanner, which receives null when the item is null. onCreate inflates
 * item_home_banner without attaching it, because RecyclerView adds the view itself.
 */
package com.renritia.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.chad.library.adapter4.BaseMultiItemAdapter
import com.renritia.entity.CartoonIndexItem
import com.renritia.jetbrains.R
import com.renritia.ui.adapter.AdapterHome2.ItemBanner

class BannerDelegate : BaseMultiItemAdapter.OnMultiItemAdapterListener<CartoonIndexItem, ItemBanner> {

    override fun onBind(holder: ItemBanner, position: Int, item: CartoonIndexItem?) {
        holder.bannerView.setBanners(item?.banners)
    }

    override fun onCreate(ctx: Context, parent: ViewGroup, viewType: Int): ItemBanner {
        val inflater = LayoutInflater.from(ctx)
        val view = inflater.inflate(R.layout.item_home_banner, parent, false)
        return ItemBanner(view)
    }
}
