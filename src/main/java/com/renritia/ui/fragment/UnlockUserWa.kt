/*
 * Shows an unlock screen built from four "line" rows and a panel for the selected line, with all
 * texts taken from superConfigWa. initView picks a random ping figure, fills the labels, draws the
 * state through update and then calls scheduleAutoPlay. A tapped line is stored under "app_online"
 * in MmkvStore before requestUnlock runs. onUnlockStart writes 1 there when nothing is stored yet.
 * update closes the activity at the VIP limit. Otherwise it shows the selected-line panel while a
 * count is running, or replays the staggered line animation.
 */
package com.renritia.ui.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.session.AppState
import app.session.UserSession
import app.book.AdReporter
import app.util.AppHelper
import app.util.MmkvStore
import app.util.TextHelper
import app.util.ToastHelper
import com.renritia.jetbrains.R
import com.renritia.ui.widgets.HandelImage
import com.renritia.ui.widgets.UnlockWaView
import android.os.Bundle

class UnlockUserWa : UserBase(), View.OnClickListener, UnlockWaView.OnLineClickListener {

    /**
     * Displayed as the selected line's latency text; it is chosen once in initView and stays the
     * same across later update calls.
     */
    @JvmField
    var pingMs = 15

    override fun getLayoutId() = R.layout.fragment_unlock_user_wa

    override fun initView(savedInstanceState: Bundle?) {
        val appState = AppState.getInstance()
        if (appState.isTestMode) {
            (findCachedViewById(R.id.iv_close) as ImageView?)?.visibility = View.VISIBLE
            (findCachedViewById(R.id.iv_close) as ImageView?)?.setOnClickListener(this)
        }
        // Draws the value from TextHelper.randomInRange with bounds 15 and 30.
        pingMs = TextHelper.randomInRange(15, 30)
        (findCachedViewById(R.id.tv_label) as TextView?)?.text = AppHelper.getAppName()
        val superConfigWa = appState.config.superConfigWa
        (findCachedViewById(R.id.tv_title) as TextView?)?.text = superConfigWa?.waTitle
        (findCachedViewById(R.id.tv_loading) as TextView?)?.text = superConfigWa?.waLoading
        (findCachedViewById(R.id.tv_sub_tips1) as TextView?)?.text = superConfigWa?.waSubTips1
        (findCachedViewById(R.id.tv_sub_tips2) as TextView?)?.text = superConfigWa?.waSubTips2
        (findCachedViewById(R.id.tv_sub_tips3) as TextView?)?.text = superConfigWa?.waSubTips3
        (findCachedViewById(R.id.tv_sub_tips4) as TextView?)?.text = superConfigWa?.waSubTips4
        (findCachedViewById(R.id.tv_sub_tips5) as TextView?)?.text = superConfigWa?.waSubTips5
        // update runs before scheduleAutoPlay, so the line views are already set up when autoplay
        // is scheduled.
        update()
        scheduleAutoPlay()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> {
                activity?.finish()
            }
            R.id.tv_unlock -> {
                requestUnlock()
            }
        }
    }

    /**
     * The tapped line number is saved before unlocking, so onUnlockStart finds a non-zero value
     * and keeps it.
     */
    override fun onLineClick(online: Int) {
        MmkvStore.putInt("app_online", online)
        requestUnlock()
    }

    private fun update() {
        val userSession = UserSession.getInstance()
        // At the limit it toasts the success text, reports "receive_vip", finishes the activity
        // and returns before touching any view.
        if (userSession.isVipLimitReached()) {
            val appState = AppState.getInstance()
            ToastHelper.showToast(appState.config.superConfigWa?.success)
            AdReporter.reportAdWithoutInfo("receive_vip")
            activity?.finish()
            return
        }
        val appState = AppState.getInstance()
        val hasCurrentCount = userSession.hasCurrentCount()
        val superConfigWa = appState.config.superConfigWa
        if (hasCurrentCount) {
            (findCachedViewById(R.id.tv_loading) as TextView?)?.visibility = View.GONE
            findCachedViewById(R.id.v_loading)?.visibility = View.GONE
            (findCachedViewById(R.id.tv_title) as TextView?)?.visibility = View.VISIBLE
            // All four rows are shown at once with a zero second argument, instead of the
            // staggered values used in startUnlockAnimation.
            resetAnimations()
            (findCachedViewById(R.id.cl_selected_line) as ConstraintLayout?)?.visibility = View.VISIBLE
            // Reads the stored line, 0 when none was saved; the label shows that number after a
            // fixed prefix.
            val lineNumber = MmkvStore.getInt("app_online", 0)
            (findCachedViewById(R.id.tv_line_name) as TextView?)?.text = "线路${lineNumber ?: 1}"
            (findCachedViewById(R.id.tv_line_tips) as TextView?)?.text = superConfigWa?.waItemTips
            (findCachedViewById(R.id.tv_line_ping) as TextView?)?.text = "${pingMs}ms"
            val unlockVipCount = userSession.getUnlockVipCount()
            // Remaining unlocks, for example 3 total minus 1 current gives 2, formatted into
            // waBtnTips and then parsed as HTML.
            val failCount = unlockVipCount - userSession.getCurrentCount()
            (findCachedViewById(R.id.tv_btn_tips) as TextView?)?.also {
                val string = String.format(superConfigWa?.waBtnTips!!, failCount)
                it.text = TextHelper.fromHtml(string)
            }
            (findCachedViewById(R.id.tv_unlock) as TextView?)?.text = superConfigWa?.waBtn
            (findCachedViewById(R.id.tv_unlock) as TextView?)?.setOnClickListener(this)
            (findCachedViewById(R.id.iv_hand_first) as HandelImage?)?.setImageResource(0)
            (findCachedViewById(R.id.iv_hand_second) as HandelImage?)?.setImageResource(R.mipmap.ic_hand)
        } else {
            (findCachedViewById(R.id.iv_hand_second) as HandelImage?)?.setImageResource(0)
            (findCachedViewById(R.id.tv_loading) as TextView?)?.visibility = View.GONE
            (findCachedViewById(R.id.cl_selected_line) as ConstraintLayout?)?.visibility = View.GONE
            (findCachedViewById(R.id.cl_lines) as ConstraintLayout?)?.visibility = View.GONE
            // With no count yet, the other panels are hidden and the line rows are animated in.
            startUnlockAnimation()
        }
    }

    /**
     * Shows the four rows with second arguments 600, 1000, 1200 and 1600, each registering this
     * fragment for line clicks.
     */
    private fun startUnlockAnimation() {
        (findCachedViewById(R.id.cl_lines) as ConstraintLayout?)?.visibility = View.VISIBLE
        (findCachedViewById(R.id.line_view1) as UnlockWaView?)?.showLine(1, 600, this)
        (findCachedViewById(R.id.line_view2) as UnlockWaView?)?.showLine(2, 1000, this)
        (findCachedViewById(R.id.line_view3) as UnlockWaView?)?.showLine(3, 1200, this)
        (findCachedViewById(R.id.line_view4) as UnlockWaView?)?.showLine(4, 1600, this)
        (findCachedViewById(R.id.cl_lines) as ConstraintLayout?)?.postDelayed({
            // Sets the first hand icon 1399 ms later through a post on cl_lines.
            resetHandelIcon()
        }, 1399)
    }

    private fun resetHandelIcon() {
        (findCachedViewById(R.id.iv_hand_first) as HandelImage?)?.setImageResource(R.mipmap.ic_hand)
    }

    private fun resetAnimations() {
        (findCachedViewById(R.id.cl_lines) as ConstraintLayout?)?.visibility = View.VISIBLE
        (findCachedViewById(R.id.line_view1) as UnlockWaView?)?.showLine(1, 0, this)
        (findCachedViewById(R.id.line_view2) as UnlockWaView?)?.showLine(2, 0, this)
        (findCachedViewById(R.id.line_view3) as UnlockWaView?)?.showLine(3, 0, this)
        (findCachedViewById(R.id.line_view4) as UnlockWaView?)?.showLine(4, 0, this)
    }

    override fun onUnlockStart() {
        super.onUnlockStart()
        val lineNumber = MmkvStore.getInt("app_online", 0)
        if (lineNumber == 0) {
            MmkvStore.putInt("app_online", 1)
        }
    }

    /**
     * Runs update after the base success handling, so the counts refresh or the activity closes at
     * the limit.
     */
    override fun onUnlockSuccess() {
        super.onUnlockSuccess()
        update()
    }
}
