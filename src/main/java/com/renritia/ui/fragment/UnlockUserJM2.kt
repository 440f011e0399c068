/*
 * Shows an unlock screen with a three-image banner carousel and an unlock button, filled from the
 * superConfigJm config and the counts in UserSession. initView wires the close, check and unlock
 * clicks, rounds the content panel, starts the banner and draws the current state through update.
 * It then reveals fl_content. If a count is already running this happens at once; otherwise it
 * waits one second. The unlock button calls requestUnlock only after the check box is ticked or
 * once a count is running. Each successful unlock runs update again, which closes the activity
 * once the VIP limit is reached.
 */
package com.renritia.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import app.session.AppState
import app.session.UserSession
import app.util.DisplayUtil
import app.util.ToastHelper
import app.book.AdReporter
import com.renritia.jetbrains.R
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder
import outline.RoundOutlineProvider

class UnlockUserJM2 : UserBase(), View.OnClickListener {

    override fun getLayoutId() = R.layout.fragment_unlock_user_jm2

    override fun initView(savedInstanceState: Bundle?) {
        val userSession = UserSession.getInstance()
        // The close button is shown and clickable only in test mode, so outside it the screen has
        // no close control in this layout.
        if (AppState.getInstance().isTestMode) {
            (findCachedViewById(R.id.iv_close) as ImageView?)?.visibility = View.VISIBLE
            (findCachedViewById(R.id.iv_close) as ImageView?)?.setOnClickListener(this)
        }
        (findCachedViewById(R.id.iv_check) as ImageView?)?.setOnClickListener(this)
        (findCachedViewById(R.id.tv_unlock) as TextView?)?.setOnClickListener(this)
        (findCachedViewById(R.id.ll_content) as LinearLayoutCompat?)
            ?.outlineProvider = RoundOutlineProvider(DisplayUtil.dp2px(20f))
        loadBanner()
        update()
        // With a count already in progress the content appears at once; a fresh user sees it after
        // a 1000 ms delay on the main looper.
        if (userSession.getCurrentCount() > 0) {
            showFrameLayout()
        } else {
            Handler(Looper.getMainLooper()).postDelayed({
                showFrameLayout()
            }, 1000)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> {
                activity?.finish()
            }
            R.id.tv_unlock -> {
                // Because || short-circuits, the check view is only read when no count is running.
                val checkView = findCachedViewById(R.id.iv_check) as ImageView?
                val userSession = UserSession.getInstance()
                // Unlocking needs the check box ticked unless a count is already running
                if (userSession.hasCurrentCount() || checkView!!.isSelected) {
                    requestUnlock()
                } else {
                    // The toast text is null whenever superConfigJm is missing from the config.
                    val superConfigJm = AppState.getInstance().config.superConfigJm
                    val unlockTips = superConfigJm?.unlockTips
                    ToastHelper.showToast(unlockTips)
                }
            }
            R.id.iv_check -> {
                (findCachedViewById(R.id.iv_check) as ImageView).let {
                    // Toggles the check box; the next statement copies its selected state onto
                    // tv_unlock so the button styling follows the box.
                    it.isSelected = !it.isSelected
                }
                (findCachedViewById(R.id.tv_unlock) as TextView).let {
                    it.isSelected = (findCachedViewById(R.id.iv_check) as ImageView).isSelected
                }
            }
        }
    }

    /**
     * Draws one of two states: a progress state while a count is running, or the intro state with
     * the three tips and btn1. Reaching the VIP limit takes priority over both.
     */
    private fun update() {
        val userSession = UserSession.getInstance()
        if (userSession.isVipLimitReached()) {
            val appState = AppState.getInstance()
            // On reaching the limit it toasts the success text, reports "receive_vip" and finishes
            // the activity, returning before any view is touched.
            ToastHelper.showToast(appState.config.superConfigJm?.success)
            AdReporter.reportAdWithoutInfo("receive_vip")
            activity?.finish()
            return
        }
        val appState = AppState.getInstance()
        val hasCurrentCount = userSession.hasCurrentCount()
        val superConfigJm = appState.config.superConfigJm
        if (hasCurrentCount) {
            val unlockVipCount = userSession.getUnlockVipCount()
            // Number of unlocks still missing, for example unlockVipCount 3 and current count 1
            // give 2, which is formatted into subTitle.
            val failCount = unlockVipCount - userSession.getCurrentCount()
            (findCachedViewById(R.id.tv_title) as TextView).text =
                String.format(superConfigJm?.subTitle!!, failCount)
            (findCachedViewById(R.id.ll_tips) as LinearLayoutCompat).visibility = View.INVISIBLE
            (findCachedViewById(R.id.tv_unlock) as TextView).text =
                String.format(superConfigJm?.btn2!!, userSession.getCurrentCount(), userSession.getUnlockVipCount())
            (findCachedViewById(R.id.tv_unlock) as TextView).setBackgroundResource(R.mipmap.bg_btn_progress)
            (findCachedViewById(R.id.tv_unlock) as TextView).isSelected = true
        } else {
            (findCachedViewById(R.id.tv_title) as TextView).text = superConfigJm?.title
            (findCachedViewById(R.id.ll_tips) as LinearLayoutCompat).visibility = View.VISIBLE
            (findCachedViewById(R.id.tv_tips1) as TextView).text = superConfigJm?.tips1
            (findCachedViewById(R.id.tv_tips2) as TextView).text = superConfigJm?.tips2
            (findCachedViewById(R.id.tv_tips3) as TextView).text = superConfigJm?.tips3
            (findCachedViewById(R.id.tv_unlock) as TextView).text = superConfigJm?.btn1
            (findCachedViewById(R.id.tv_unlock) as TextView).setBackgroundResource(R.drawable.bg_btn_unlock)
            (findCachedViewById(R.id.tv_unlock) as TextView).isSelected = false
        }
    }

    /**
     * Runs update after the base class has handled the success, so the counts advance or the
     * screen closes.
     */
    override fun onUnlockSuccess() {
        super.onUnlockSuccess()
        update()
    }

    /**
     * Passes the fragment's pause on to the banner so its autoplay follows the fragment's
     * lifecycle.
     */
    override fun onPause() {
        super.onPause()
        (findCachedViewById(R.id.banner_view) as BannerViewPager<*>).onPause()
    }

    override fun onResume() {
        super.onResume()
        (findCachedViewById(R.id.banner_view) as BannerViewPager<*>).onResume()
    }

    /**
     * Pages are drawable resource ids; the banner uses corner 8, a 2000 ms interval, a 600 ms
     * scroll and a page margin of 8.
     */
    private fun loadBanner() {
        val images = arrayListOf(
            R.mipmap.banner_1,
            R.mipmap.banner_2,
            R.mipmap.banner_3
        )
        // The view is typed only as BannerViewPager, so the Int element type is asserted here to
        // match the adapter.
        @Suppress("UNCHECKED_CAST")
        val bannerView = findCachedViewById(R.id.banner_view) as BannerViewPager<Int>?
        bannerView?.apply {
            setRoundCorner(8)
            setInterval(2000)
            setScrollDuration(600)
            // setAdapter must come before create, which hands over the image list.
            setPageMargin(8)
        }?.setAdapter(BannerImageAdapter())?.create(images)
    }

    /**
     * Binds each Int page value as an image resource on iv_banner.
     */
    inner class BannerImageAdapter : BaseBannerAdapter<Int>() {

        override fun getLayoutId(viewType: Int) = R.layout.item_banner_image

        override fun bindData(holder: BaseViewHolder<Int>, data: Int?, position: Int, pageSize: Int) {
            // A null page value leaves the image unchanged.
            data?.also {
                holder.findViewById<ImageView>(R.id.iv_banner).setImageResource(it)
            }
        }
    }

    /**
     * Only makes fl_content visible and does nothing if that view is absent; initView calls it
     * directly or from its delayed post.
     */
    fun showFrameLayout() {
        val contentLayout = findCachedViewById(R.id.fl_content) as FrameLayout?
        contentLayout?.visibility = View.VISIBLE
    }
}
