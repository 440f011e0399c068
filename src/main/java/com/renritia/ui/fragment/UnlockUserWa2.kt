/*
 * A WA-styled unlock screen built on UserBase. initView fills its texts from the superConfigWa
 * remote config, picks a random latency value, calls update and then schedules the first-visit
 * auto unlock. update chooses one of three states from UserSession. If the VIP limit is reached,
 * it shows a toast, reports and finishes. If some unlocks are already counted, it shows a static
 * line list, the line label, the remaining count and the button. If none are counted yet, it plays
 * the animated line list. Picking a line stores its id under "app_online" and calls requestUnlock,
 * and each counted unlock comes back through onUnlockSuccess to update.
 */
package com.renritia.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.renritia.entity.SuperConfigWa
import com.renritia.jetbrains.R
import com.renritia.ui.widgets.HandelImage
import com.renritia.ui.widgets.UnlockWaView
import app.session.AppState
import app.session.UserSession
import app.book.AdReporter
import app.util.AppHelper
import app.util.MmkvStore
import app.util.TextHelper
import app.util.ToastHelper

/**
 * WA 样式的解锁页
 *
 */
class UnlockUserWa2 : UserBase(), View.OnClickListener, UnlockWaView.OnLineClickListener {
    /**
     * Ping 值 （通道延迟）
     */
    var pingMs = 15

    override fun getLayoutId(): Int {
        return R.layout.layoutUpperE
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Test mode only: the close icon becomes visible, and its click reaches onClick, which
        // finishes the activity.
        if (AppState.getInstance().isTestMode) {
            findViewOrThrow<ImageView>(R.id.idUpperD)?.visibility = View.VISIBLE
            findViewOrThrow<ImageView>(R.id.idUpperD)?.setOnClickListener(this)
        }
        // Picked once per view creation from TextHelper.randomInRange(15, 30), so the "ms" text
        // stays the same across later update calls.
        pingMs = TextHelper.randomInRange(15, 30)
        findViewOrThrow<TextView>(R.id.idLowerC)?.text = AppHelper.getAppName()
        // 更新动态文案
        val uiConfig: SuperConfigWa? = AppState.getInstance().config.superConfigWa
        // Each config text is read with ?., so a missing superConfigWa gives these views null text
        // here instead of throwing.
        findViewOrThrow<TextView>(R.id.idUpperO2)?.text = uiConfig?.waTitle
        findViewOrThrow<TextView>(R.id.idLowerU1)?.text = uiConfig?.waLoading
        findViewOrThrow<TextView>(R.id.idLowerG2)?.text = uiConfig?.waSubTips1
        findViewOrThrow<TextView>(R.id.idLowerH2)?.text = uiConfig?.waSubTips2
        findViewOrThrow<TextView>(R.id.idLowerI2)?.text = uiConfig?.waSubTips3
        findViewOrThrow<TextView>(R.id.idLowerJ2)?.text = uiConfig?.waSubTips4
        findViewOrThrow<TextView>(R.id.idLowerK2)?.text = uiConfig?.waSubTips5
        // update runs before scheduleAutoPlay, so the screen reflects the stored counts before any
        // auto unlock timer is posted.
        update()
        // 首次进入时定时自动解锁
        scheduleAutoPlay()
    }

    /**
     * 重置WA图片
     */
    private fun resetWaImage(instance: UnlockUserWa2) {
        // Puts the default WA image back on idLowerW0; showUnlockAnimation calls this from a
        // delayed runnable and passes this fragment as instance.
        instance.findViewOrThrow<HandelImage>(R.id.idLowerW0)?.setImageResource(R.mipmap.mipmapLowerJ)
    }

    override fun onClick(view: View?) {
        val id = view?.id
        // Only the test-mode close icon and the unlock button idUpperJ are handled; other ids do
        // nothing.
        if (id != null && id == R.id.idUpperD) {
            activity?.finish()
        } else if  (id != null && id == R.id.idUpperJ) {
            requestUnlock()
        }
    }

    override fun onUnlockStart() {
        super.onUnlockStart()
        var online: Int? = MmkvStore.getInt("app_online", 0)
        if (online != null && online == 0) {
            MmkvStore.putInt("app_online", 1)
        }
    }

    override fun onUnlockSuccess() {
        super.onUnlockSuccess()
        // UserBase has already incremented the count, so this redraw shows one fewer remaining
        // unlock or finishes once the limit is hit.
        update()
    }

    /**
     * 更新界面数据
     */
    private fun update() {
        val userSession = UserSession.getInstance()
        // Checked first, so a session at its limit ends the screen before any view is changed;
        // this path reports status 3, while requestUnlock reports 2.
        if (userSession.isVipLimitReached()) {
            // 直接成功
            val uiConfig: SuperConfigWa? = AppState.getInstance().config.superConfigWa
            ToastHelper.showToast(uiConfig?.success)
            AdReporter.reportAdWithoutInfo("receive_vip", 0.0, 3, null)
            activity?.finish()
            return
        }
        // 更新WA界面
        if (userSession.hasCurrentCount()) {
            // 更新文案
            val uiConfig: SuperConfigWa? = AppState.getInstance().config.superConfigWa
            // Path for a session with counted unlocks; the else branch is the first-visit state
            // that animates the lines.
            findViewOrThrow<TextView>(R.id.idLowerU1)?.visibility = View.GONE
            findViewOrThrow<View>(R.id.idLowerM1)?.visibility = View.GONE
            // 显示标题、进度条
            findViewOrThrow<TextView>(R.id.idUpperO2)?.visibility = View.VISIBLE
            showUnlockItems()

            findViewOrThrow<ConstraintLayout>(R.id.idLowerG3)?.visibility = View.VISIBLE

            // The value comes from onLineClick or onUnlockStart; the ?: 1 fallback only applies if
            // MmkvStore returns null.
            val online = MmkvStore.getInt("app_online", 0)
            findViewOrThrow<TextView>(R.id.idUpperK1)?.text = "线路" + (online ?: 1)
            findViewOrThrow<TextView>(R.id.idUpperJ1)?.text = uiConfig?.waItemTips
            findViewOrThrow<TextView>(R.id.idUpperI1)?.text = "$pingMs" + "ms"
            // For example, unlockVipCount 5 and currentCount 2 give 3, which is formatted into
            // waBtnTips and rendered as HTML.
            val remaining = userSession.unlockVipCount - userSession.currentCount
            // 剩余解锁次数
            findViewOrThrow<TextView>(R.id.idLowerF3)?.text = TextHelper.fromHtml(String.format(uiConfig?.waBtnTips!!, remaining))
            findViewOrThrow<TextView>(R.id.idUpperJ)?.text = uiConfig?.waBtn
            findViewOrThrow<TextView>(R.id.idUpperJ)?.setOnClickListener(this)
            // Moves the WA image from idLowerW0 to idLowerX0; the else branch clears idLowerX0,
            // and resetWaImage refills idLowerW0 later.
            findViewOrThrow<HandelImage>(R.id.idLowerW0)?.setImageResource(0)
            findViewOrThrow<HandelImage>(R.id.idLowerX0)?.setImageResource(R.mipmap.mipmapLowerJ)
        } else {
            findViewOrThrow<HandelImage>(R.id.idLowerX0)?.setImageResource(0)
            findViewOrThrow<TextView>(R.id.idLowerU1)?.visibility = View.GONE
            // 播放解锁动画
            findViewOrThrow<ConstraintLayout>(R.id.idLowerG3)?.visibility = View.GONE
            findViewOrThrow<ConstraintLayout>(R.id.idLowerE3)?.visibility = View.GONE
            showUnlockAnimation()
        }
    }

    fun showUnlockAnimation() {
        findViewOrThrow<ConstraintLayout>(R.id.idLowerE3)?.visibility = View.VISIBLE
        // The four lines get staggered delays of 600, 1000, 1200 and 1600, and each reports clicks
        // to onLineClick; the image reset is posted 1399 ms later on idLowerE3's queue.
        findViewOrThrow<UnlockWaView>(R.id.idUpperE1)?.showLine(1, 600, this)
        findViewOrThrow<UnlockWaView>(R.id.idUpperF1)?.showLine(2, 1000, this)
        findViewOrThrow<UnlockWaView>(R.id.idUpperG1)?.showLine(3, 1200L, this)
        findViewOrThrow<UnlockWaView>(R.id.idUpperH1)?.showLine(4, 1600L, this)
        findViewOrThrow<ConstraintLayout>(R.id.idLowerE3)?.postDelayed({
            resetWaImage(this)
        }, 1399)
    }

    fun showUnlockItems() {
        findViewOrThrow<ConstraintLayout>(R.id.idLowerE3)?.visibility = View.VISIBLE
        // The same four lines with zero delay, for the state where unlocks are already counted.
        findViewOrThrow<UnlockWaView>(R.id.idUpperE1)?.showLine(1, 0, this)
        findViewOrThrow<UnlockWaView>(R.id.idUpperF1)?.showLine(2, 0, this)
        findViewOrThrow<UnlockWaView>(R.id.idUpperG1)?.showLine(3, 0L, this)
        findViewOrThrow<UnlockWaView>(R.id.idUpperH1)?.showLine(4, 0L, this)
    }

    override fun onLineClick(lineId: Int) {
        // The lineId reported by UnlockWaView becomes the stored line that update shows as "线路"
        // plus the id.
        MmkvStore.putInt("app_online", lineId)
        requestUnlock()
    }
}
