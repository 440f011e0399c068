/*
 * Drives a mixed cartoon list whose rows come in three kinds chosen by each item's own itemType: 0
 * for a placeholder row, 1 for a full cartoon card and 2 for a clickable banner. Cartoon cards get
 * a category tag whose background colour comes from a pool held by the adapter, so a tag's colour
 * depends on the order in which rows are bound, not on the item. Banner clicks go through
 * BannerClickListener, which receives this adapter and the item.
 */
package com.renritia.ui.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter4.BaseMultiItemAdapter
import com.renritia.base.BaseViewHolder
import com.renritia.entity.CartoonItem
import com.renritia.jetbrains.R
import com.renritia.ui.widgets.StarRatingView
import kotlin.random.Random
import app.util.ImageLoader

class AdapterEHCartoons : BaseMultiItemAdapter<CartoonItem>() {
    /**
     * Four tag colours are parsed once when the adapter is built, and they seed availableColors.
     */
    private val colors = listOf(
        "#F4518A",
        "#80BF43",
        "#C8E0A0",
        "#F58F72"
    ).map { Color.parseColor(it) }
    /**
     * Between calls, usedColors and availableColors together hold all four colours, each colour in
     * exactly one of the two lists.
     */
    private val usedColors = mutableListOf<Int>()
    private var availableColors = colors.toMutableList()
    init {
        // onItemViewType returns itemType unchanged, and only 0, 1 and 2 have a registered binder.
        addItemType(0, UnknownHolderBinder()).addItemType(1, object : BaseMultiItemAdapter.OnMultiItemAdapterListener<CartoonItem, ItemCartoon> {
            override fun onBind(holder: ItemCartoon, position: Int, item: CartoonItem?) {
                ImageLoader.loadCenterCrop(holder.findView<ImageView>(R.id.iv_cartoon_cover), item?.cover)
                holder.findView<TextView>(R.id.tv_cartoon_title).text = item?.title
                holder.findView<TextView>(R.id.tv_cartoon_intro).text = item?.intro
                holder.findView<TextView>(R.id.tv_cartoon_time).text = item?.addtime
                holder.findView<TextView>(R.id.tv_cartoon_region).text = "CN"
                holder.findView<TextView>(R.id.tv_cartoon_tag).also {
                        // The comparison applies to the elvis result, so a null item, a null list
                        // or an empty list all give 0 and hide the tag; otherwise the first
                        // category's title is shown and coloured before VISIBLE is returned.
                        it.visibility = if (item?.category?.size ?: 0 > 0) {
                            it.text = item?.category?.get(0)?.title!!
                            assignRandomTagColor(it)
                            View.VISIBLE
                        } else View.GONE
                    }
                holder.findView<StarRatingView>(R.id.rating_view).rating = item?.rating!!
            }

            override fun onCreate(context: Context, parent: ViewGroup, viewType: Int): ItemCartoon {
                return ItemCartoon(
                    LayoutInflater.from(context).inflate(R.layout.item_cartoon, parent, false)
                )
            }
        }).addItemType(2, object : BaseMultiItemAdapter.OnMultiItemAdapterListener<CartoonItem, ItemBanner> {
            override fun onBind(holder: ItemBanner, position: Int, item: CartoonItem?) {
                ImageLoader.loadCenterCrop(holder.getBannerView(), item?.cover)
                // A new listener is set on every bind, replacing the one that a recycled view held
                // for its previous item.
                holder.getBannerView().setOnClickListener(BannerClickListener(this@AdapterEHCartoons, item))
            }

            override fun onCreate(context: Context, parent: ViewGroup, viewType: Int): ItemBanner {
                return ItemBanner(
                    LayoutInflater.from(context).inflate(R.layout.item_cartoon_banner, parent, false)
                )
            }
        }).onItemViewType { position, list -> list[position].itemType }

    }

    // Picks a random colour not used yet; once all are used, the pool is refilled.
    private fun assignRandomTagColor(tagView: TextView) {
        // Refilling only when the pool is empty gives each run of four tags four different
        // colours; the fifth tag starts a new round with all four colours back in the pool.
        if (availableColors.isEmpty()) {
            availableColors.addAll(usedColors)
            usedColors.clear()
        }

        val index = Random.nextInt(availableColors.size)
        val color = availableColors[index]
        val background = GradientDrawable().apply {
            setColor(color)
            cornerRadius = 0f
        }

        tagView.background = background
        availableColors.removeAt(index)
        usedColors.add(color)
    }

    class ItemUnknown(itemView: View) : BaseViewHolder(itemView)
    class ItemCartoon(itemView: View) : BaseViewHolder(itemView)
    class ItemBanner(itemView: View) : BaseViewHolder(itemView) {

        /**
         * The view is looked up once when the holder is created, so getBannerView does no view
         * search on each bind.
         */
        private val bannerImage: ImageView = findView(R.id.iv_banner)
        fun getBannerView(): ImageView {
            return bannerImage
        }
    }
}
