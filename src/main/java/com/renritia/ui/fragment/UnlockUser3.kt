/*
 * Shows an unlock screen with the app name, a four-image banner, a step tip and an unlock button
 * whose texts come from `superConfig3`. `initView` builds the banner and then calls `update`,
 * which reads the `UserSession` counters. `onUnlockSuccess` calls `update` again after each
 * unlock. Once the VIP limit is reached, the screen shows a toast and closes its activity.
 */
package com.renritia.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.session.AppState
import app.session.UserSession
import app.util.AppHelper
import app.util.DisplayUtil
import app.util.TextHelper
import app.util.ToastHelper
import com.renritia.jetbrains.R
import com.renritia.ui.widgets.HandelImage
import com.renritia.ui.widgets.StrokeTextView
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

class UnlockUser3 : UserBase(), View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.fragment_unlock_user3

    override fun initView(savedInstanceState: Bundle?) {
        if (AppState.getInstance().isTestMode) {
            findViewOrThrow<ImageView>(R.id.ivClose)?.visibility = View.VISIBLE
            findViewOrThrow<ImageView>(R.id.ivClose)?.setOnClickListener(this)
        }

        findViewOrThrow<View>(R.id.viewStatusBar)?.layoutParams?.height = DisplayUtil.getStatusBarHeight()

        findViewOrThrow<StrokeTextView>(R.id.tvAppName)?.text = AppHelper.getAppName()

        // This button calls `requestUnlock` directly from its own lambda rather than through
        // `onClick`.
        findViewOrThrow<View>(R.id.btnUnlock)?.setOnClickListener { requestUnlock() }

        setupBanner()
        update()
        scheduleAutoPlay()
    }

    /**
     * Sets up the banner with 8-unit corners and page margins. Pages switch every 3000 ms, and
     * each scroll lasts 600 ms.
     */
    fun setupBanner() {
        val images = arrayListOf(
            R.mipmap.banner_image1,
            R.mipmap.banner_image2,
            R.mipmap.banner_image3,
            R.mipmap.banner_image4
        )

        // 配置轮播并绑定图片
        findViewOrThrow<BannerViewPager<Int>>(R.id.bannerView)?.apply {
            setRoundCorner(8)
            setInterval(3000)
            setScrollDuration(600)
            setPageMargin(8)
            setAdapter(BannerImageAdapter())?.create(images)
        }
    }

    inner class BannerImageAdapter : BaseBannerAdapter<Int>() {
        override fun bindData(holder: BaseViewHolder<Int>, data: Int?, position: Int, pageSize: Int) {
            // A null item leaves the page unbound.
            val imageResId = data ?: return
            (holder.findViewById<ImageView>(R.id.ivBannerImage)).setImageResource(imageResId)
        }

        override fun getLayoutId(viewType: Int): Int {
            return R.layout.layout_rv_item
        }
    }

    private fun update() {
        val session = UserSession.getInstance()

        if (session.isVipLimitReached()) {
            findViewOrThrow<HandelImage>(R.id.ivFirstStep)?.reset()
            ToastHelper.showToast(AppState.getInstance().config.superConfig3?.success)
            activity?.finish()
            return
        }

        if (session.hasCurrentCount()) {
            // The index cycles through the first three tips: counts 1, 2, 3 and 4 give indexes 0,
            // 1, 2 and 0. `tips` therefore needs at least three entries.
            val index = (session.currentCount - 1) % 3
            val left = session.unlockVipCount - session.currentCount

            findViewOrThrow<TextView>(R.id.tvStepTip)?.text = AppState.getInstance().config.superConfig3?.tips?.get(index)

            // The `!!` throws if `btn2` is null. With unlocks still needed, for example 2, that
            // count fills the button pattern.
            findViewOrThrow<TextView>(R.id.tvUnlockButton)?.text = String.format(
                AppState.getInstance().config.superConfig3?.btn2!!,
                left
            )
        } else {
            // The first-step text is parsed as HTML before it is shown.
            findViewOrThrow<TextView>(R.id.tvStepTip)?.text = TextHelper.fromHtml(
                AppState.getInstance().config.superConfig3?.step1
            )

            findViewOrThrow<TextView>(R.id.tvUnlockButton)?.text = AppState.getInstance().config.superConfig3?.btn1
        }
    }

    override fun onUnlockSuccess() {
        super.onUnlockSuccess()
        update()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack, R.id.ivClose -> activity?.finish()
            R.id.btnUnlock -> requestUnlock()
        }
    }
}
