/*
 * Shows a VIP unlock screen whose panel and title follow the session's unlock progress. initView
 * wires the click listeners, fills the button text from superConfigEh, blocks user scrolling, then
 * calls update and scheduleAutoPlay in that order. update reads UserSession on every call. Once
 * the VIP limit is reached it shows a toast, reports a receive_vip event and closes the activity;
 * otherwise, while a count is in progress, it reveals the panel with the remaining count.
 * onUnlockSuccess reruns update, so progress refreshes after each unlock.
 */
package com.renritia.ui.fragment

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView

import app.book.AdReporter
import app.session.AppState
import app.session.UserSession
import app.util.ToastHelper

import com.renritia.jetbrains.R

class UnlockUserEH: UserBase(), View.OnClickListener {
    companion object {
        // Consumes every touch so the scroll view cannot be scrolled by the user
        fun consumeTouch(v: View, event: MotionEvent): Boolean {
            return true
        }
    }

    /**
     * When neither the limit is reached nor a count is in progress, nothing is changed, and the
     * panel keeps whatever state it already had.
     */
    private fun update() {
        if (UserSession.getInstance().isVipLimitReached) {
            ToastHelper.showToast(AppState.getInstance().config.superConfigEh?.success)
            AdReporter.reportAdWithoutInfo("receive_vip", 0.0, 3, null)
            activity?.finish()
        } else if (UserSession.getInstance().hasCurrentCount) {
            findViewOrThrow<ConstraintLayout>(R.id.panelLayout).visibility = View.VISIBLE
            // Remaining unlocks, e.g. unlockVipCount 5 and currentCount 2 give 3, which is
            // formatted into subTitle; a null config or subTitle throws at the !!.
            val left = UserSession.getInstance().unlockVipCount - UserSession.getInstance().currentCount
            findViewOrThrow<TextView>(R.id.titleText).text = String.format(AppState.getInstance().config.superConfigEh?.subTitle!!, left)
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_unlock_user_eh

    override fun initView(savedInstanceState: Bundle?) {
        // The close button is made visible and given a listener only in test mode.
        if (AppState.getInstance().isTestMode) {
            findViewOrThrow<ImageView>(R.id.closeButton)?.visibility = View.VISIBLE
            findViewOrThrow<ImageView>(R.id.closeButton)?.setOnClickListener(this)
        }
        findViewOrThrow<TextView>(R.id.unlockButton)?.setOnClickListener(this)
        findViewOrThrow<ImageView>(R.id.helpButton)?.setOnClickListener(this)
        findViewOrThrow<ImageView>(R.id.detailView)?.setOnClickListener(this)
        findViewOrThrow<TextView>(R.id.unlockButton).text = AppState.getInstance().config.superConfigEh?.btn1
        findViewOrThrow<NestedScrollView>(R.id.scrollView).setOnTouchListener { v, event -> consumeTouch(v, event) }
        update()
        scheduleAutoPlay()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.closeButton -> {
                activity?.finish()
            }
            // Help and detail both reveal the panel with the plain title, replacing any
            // remaining-count text set by update.
            R.id.helpButton, R.id.detailView -> {
                findViewOrThrow<ConstraintLayout>(R.id.panelLayout).visibility = View.VISIBLE
                findViewOrThrow<TextView>(R.id.titleText).text = AppState.getInstance().config.superConfigEh?.title
            }
            R.id.unlockButton -> {
                requestUnlock()
            }
        }
    }

    override fun onUnlockSuccess() {
        super.onUnlockSuccess()
        update()
    }
}
