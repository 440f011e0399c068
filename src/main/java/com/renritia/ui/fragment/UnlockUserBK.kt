/*
 * Shows a step-based unlock screen whose button panel stays hidden until the user taps a step, an
 * unlock starts without a current count, or autoplay cannot be scheduled. fallbackShown records
 * that, and once it is set, update() defers to refreshButtons() when no current count exists.
 * initView fills the title, three steps from one format and the subtitle, then calls update() and
 * scheduleAutoPlay(). update() ends the screen with a toast and a "receive_vip" report once the
 * VIP limit is reached. Otherwise it sizes the unlock button wide with the remaining count, or
 * narrow with btn1.
 */
package com.renritia.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.renritia.jetbrains.R
import com.renritia.ui.widgets.HandelImage
import app.book.AdReporter
import app.session.AppState
import app.session.UserSession
import app.util.DisplayUtil
import app.util.ToastHelper

class UnlockUserBK : UserBase(), View.OnClickListener {

    /**
     * Never set back to false; once true, the panel stays visible on later updates without a
     * current count.
     */
    var fallbackShown = false

    override fun getLayoutId(): Int {
        return R.layout.fragmentUnlockUserBk
    }

    override fun initView(savedInstanceState: Bundle?) {
        if (AppState.getInstance().isTestMode) {
            findViewOrThrow<ImageView>(R.id.ivClose)?.visibility = View.VISIBLE
            findViewOrThrow<ImageView>(R.id.ivClose)?.setOnClickListener(this)
        }

        findViewOrThrow<TextView>(R.id.tvStep1)?.setOnClickListener(this)
        findViewOrThrow<TextView>(R.id.tvStep2)?.setOnClickListener(this)
        findViewOrThrow<TextView>(R.id.tvStep3)?.setOnClickListener(this)
        findViewOrThrow<RelativeLayout>(R.id.btnUnlock)?.setOnClickListener(this)

        val superConfigBK = AppState.getInstance().config.superConfigBk
        findViewOrThrow<TextView>(R.id.tvTitle).text = superConfigBK?.title

        val step = superConfigBK?.step
        // Throws if the config or its step format is null; one format is used for all three steps
        // with arguments 1, 2 and 3.
        findViewOrThrow<TextView>(R.id.tvStep1).text = String.format(step!!, 1)
        findViewOrThrow<TextView>(R.id.tvStep2).text = String.format(step, 2)
        findViewOrThrow<TextView>(R.id.tvStep3).text = String.format(step, 3)

        findViewOrThrow<TextView>(R.id.tvSubTitle).text = superConfigBK?.subTitle

        findViewOrThrow<HandelImage>(R.id.handelImage).setImageResource(R.mipmap.handelUserBk)

        update()

        // When autoplay cannot be scheduled, the panel is shown at once so the user has a button
        // to tap.
        if (!scheduleAutoPlay()) {
            fallbackShown = true
            refreshButtons()
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivClose -> activity?.finish()
            R.id.tvStep1,
            R.id.tvStep2,
            R.id.tvStep3 -> {
                fallbackShown = true
                refreshButtons()
            }
            R.id.btnUnlock -> requestUnlock()
        }
    }

    override fun onUnlockSuccess() {
        super.onUnlockSuccess()
        update()
    }

    override fun onUnlockFailed() {
        super.onUnlockFailed()
        update()
    }

    /**
     * Marking the flag here means the update after success or failure shows the panel instead of
     * hiding it.
     */
    override fun onUnlockStart() {
        super.onUnlockStart()
        if (!UserSession.getInstance().hasCurrentCount()) {
            fallbackShown = true
        }
    }

    /**
     * Always makes the panel visible. With a current count it uses the 204 dp wide image and btn2
     * with unlockVipCount minus currentCount (e.g. 3 - 1 = 2), and throws if btn2 is null.
     * Otherwise it uses the 159 dp narrow image with btn1.
     */
    fun refreshButtons() {
        val superConfig = AppState.getInstance().config.superConfigBk
        findViewOrThrow<ConstraintLayout>(R.id.layoutButtonPanel).visibility = View.VISIBLE

        val hasCurrentCount = UserSession.getInstance().hasCurrentCount()
        if (hasCurrentCount) {
            findViewOrThrow<ImageView>(R.id.ivUnlockButton).layoutParams.width =
                DisplayUtil.dp2px(204f)
            findViewOrThrow<ImageView>(R.id.ivUnlockButton).setImageResource(R.mipmap.unlockButtonWide)

            val remainBookCount = UserSession.getInstance().unlockVipCount -
                UserSession.getInstance().currentCount
            findViewOrThrow<TextView>(R.id.tvUnlockText).text = String.format(
                superConfig?.btn2!!,
                remainBookCount
            )
        } else {
            findViewOrThrow<ImageView>(R.id.ivUnlockButton).layoutParams.width =
                DisplayUtil.dp2px(159f)
            findViewOrThrow<ImageView>(R.id.ivUnlockButton).setImageResource(R.mipmap.unlockButtonNarrow)
            findViewOrThrow<TextView>(R.id.tvUnlockText).text = superConfig?.btn1
        }
    }

    private fun update() {
        if (UserSession.getInstance().isVipLimitReached) {
            ToastHelper.showToast(AppState.getInstance().config.superConfigBk?.success)
            AdReporter.reportAdWithoutInfo("receive_vip")
            activity?.finish()
            return
        }

        val hasCurrentCount = UserSession.getInstance().hasCurrentCount()
        val superConfigBK = AppState.getInstance().config.superConfigBk
        // Selected on every update, whatever branch follows.
        findViewOrThrow<RelativeLayout>(R.id.btnUnlock).isSelected = true

        if (hasCurrentCount) {
            // Same layout as refreshButtons' current-count branch, shown regardless of
            // fallbackShown.
            findViewOrThrow<ConstraintLayout>(R.id.layoutButtonPanel).visibility = View.VISIBLE

            val btnText = superConfigBK?.btn2
            val remainingBooks = UserSession.getInstance().unlockVipCount -
                UserSession.getInstance().currentCount
            findViewOrThrow<TextView>(R.id.tvUnlockText).text = String.format(btnText!!, remainingBooks)

            findViewOrThrow<ImageView>(R.id.ivUnlockButton).layoutParams.width =
                DisplayUtil.dp2px(204f)
            findViewOrThrow<ImageView>(R.id.ivUnlockButton).setImageResource(R.mipmap.unlockButtonWide)

            return
        }

        if (fallbackShown) {
            refreshButtons()
            return
        }

        // Initial state: the panel is hidden but already holds the narrow button and btn1 text for
        // when it appears.
        findViewOrThrow<ConstraintLayout>(R.id.layoutButtonPanel).visibility = View.GONE
        findViewOrThrow<TextView>(R.id.tvUnlockText).text = superConfigBK?.btn1

        findViewOrThrow<ImageView>(R.id.ivUnlockButton).layoutParams.width =
            DisplayUtil.dp2px(159f)
        findViewOrThrow<ImageView>(R.id.ivUnlockButton).setImageResource(R.mipmap.unlockButtonNarrow)
    }
}
