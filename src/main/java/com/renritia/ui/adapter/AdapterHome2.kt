/*
 * Drives the cartoon home list: each CartoonIndexItem is routed by its item_category string to a
 * view type, and each type is backed by a delegate or an inline listener. The three cartoon types
 * share the ItemCartoon holder and layout and differ only in how their delegates bind it. Rows the
 * resolver does not recognize fall to an empty layout.
 */
package com.renritia.ui.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.session.UserSession
import com.chad.library.adapter4.BaseMultiItemAdapter
import com.renritia.base.BaseViewHolder
import com.renritia.entity.CartoonIndexItem
import com.renritia.jetbrains.R
import com.renritia.ui.activity.PrivateBookActivity
import com.renritia.ui.widgets.CartoonBanner
import com.renritia.ui.widgets.CartoonContainerView

class AdapterHome2 : BaseMultiItemAdapter<CartoonIndexItem>() {

    companion object {
        private fun resolveItemType(
            i: Int,
            list: List<CartoonIndexItem>,
        ): Int {
            // Maps item_category to a view type: "1" to "3" keep their number, "4" gives 7
            // (banner) and "5" gives 8 (image entry). Null or any other string falls through to 0,
            // the empty row, so "5" selects the item_home_image listener.
            val itemCategory = list[i].item_category
            when (itemCategory) {
                null -> {}
                "1" -> return 1
                "2" -> return 2
                "3" -> return 3
                "4" -> return 7
                "5" -> return 8
                else -> {}
            }
            return 0
        }
    }

    class ItemUnknown(view: View) : BaseViewHolder(view)
    class ItemCartoon(view: View) : BaseViewHolder(view) {
        val cartoonView = findView<CartoonContainerView>(R.id.cartoon_container)
    }

    class ItemImage(view: View) : BaseViewHolder(view) {
        val imageView = findView<ImageView>(R.id.iv_image)
    }

    class ItemBanner(view: View) : BaseViewHolder(view) {
        val bannerView = findView<CartoonBanner>(R.id.cartoon_banner)
    }

    init {
        addItemType(0, UnknownDelegate())
            .addItemType(1, CartoonDelegate())
            .addItemType(2, CartoonStyleDelegate())
            .addItemType(3, CartoonSimpleDelegate())
            .addItemType(8, object : BaseMultiItemAdapter.OnMultiItemAdapterListener<CartoonIndexItem, ItemImage> {
                override fun onBind(
                    h: ItemImage,
                    p: Int,
                    item: CartoonIndexItem?,
                ) {
                    // The session is checked at tap time, not at bind time. If isVipLimitReached()
                    // is true, the tap opens PrivateBookActivity from the clicked view's context;
                    // otherwise it passes the adapter's context to showUserActivity.
                    h.imageView.setOnClickListener {
                        if (UserSession.getInstance().isVipLimitReached()) {
                            it.context.startActivity(
                                Intent(
                                    it.context,
                                    PrivateBookActivity::class.java,
                                ),
                            )
                        } else {
                            UserSession.getInstance()
                                .showUserActivity(0, context)
                        }
                    }
                }

                override fun onCreate(ctx: Context, parent: ViewGroup, viewType: Int): ItemImage {
                    val inflater = LayoutInflater.from(ctx)
                    val view = inflater.inflate(R.layout.item_home_image, parent, false)
                    return ItemImage(view)
                }
            }
            )
            .addItemType(7, BannerDelegate())
            .onItemViewType { pos, list -> resolveItemType(pos, list) }
    }
}
