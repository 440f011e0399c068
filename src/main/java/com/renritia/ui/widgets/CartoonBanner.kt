/*
 * A full-width image carousel of banners built on BannerViewPager. setBanners returns early for a
 * null or empty list, sets the pager height from the first banner's width and height, then sets up
 * BannerAdapter, the indicator style and a click handler that opens the tapped banner through
 * BookHelper.openBanner, and finally creates the pager with the list. BannerAdapter uses
 * item_cartoon_banner for every page and loads each banner's img_url into its ImageView, centred
 * inside.
 */
package com.renritia.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.renritia.entity.Banners
import com.renritia.jetbrains.R
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder
import app.util.BookHelper
import app.util.DisplayUtil
import app.util.ImageLoader
import app.util.TextHelper

class CartoonBanner : FrameLayout {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_cartoon_banner, this)
    }

    fun setBanners(banners: List<Banners>?) {
        // Returning early leaves any earlier banners and pager height in place.
        if (null == banners || banners.isEmpty()) {
            return
        }
        // Full screen width, height scaled by the first banner's aspect ratio
        val firstBanner = banners[0]
        val screenWidth = DisplayUtil.getScreenWidth()
        val imageHeight = TextHelper.parseIntOrZero(firstBanner.height)
        val imageWidth = TextHelper.parseIntOrZero(firstBanner.width)
        val pager = findViewById<BannerViewPager<Banners>>(R.id.banner_view)
        // Multiplying before dividing keeps integer precision. Example: 1080 * 300 / 750 = 432 px.
        // A missing or zero width keeps the layout's height.
        val bannerHeight = if (imageWidth == 0) pager.layoutParams.height else screenWidth * imageHeight / imageWidth
        pager.layoutParams.height = bannerHeight
        // position indexes the same list later passed to create, which keeps the click lookup in
        // step with the pages shown.
        pager.setAdapter(BannerAdapter()).setOnPageClickListener { _, position ->
            BookHelper.openBanner(context, banners[position], null)
        }.setIndicatorSliderWidth(DisplayUtil.dp2px(5f))
            .setIndicatorSliderColor(ContextCompat.getColor(context, R.color.indicator_normal), ContextCompat.getColor(context, R.color.indicator_checked))
            .create(banners)
    }

    inner class BannerAdapter : BaseBannerAdapter<Banners>() {
        override fun bindData(holder: BaseViewHolder<Banners>, data: Banners, position: Int, pageSize: Int) {
            bindCover(holder, data, position, pageSize)
        }

        override fun getLayoutId(viewType: Int): Int {
            // The same layout serves every view type.
            return R.layout.item_cartoon_banner
        }

        fun bindCover(holder: BaseViewHolder<Banners>, data: Banners, position: Int, pageSize: Int) {
            val cover = holder.findViewById<View>(R.id.iv_banner)
            // The cast requires iv_banner to be an ImageView, otherwise it throws
            // ClassCastException.
            ImageLoader.loadCenterInside(cover as ImageView, data.img_url)
        }
    }

}
