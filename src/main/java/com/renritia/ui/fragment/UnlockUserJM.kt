/*
 * Shows a VIP unlock screen for superConfigJm with a video, an agreement check and an unlock
 * button that switches between an initial style and a counting style. initView wires the
 * listeners, rounds the detail view, starts the style2.mp4 video, then calls update and
 * scheduleAutoPlay. update reads UserSession on every call. At the VIP limit it shows a toast,
 * reports receive_vip and closes the activity. While a count is in progress it shows the remaining
 * and progress text on a selected button; otherwise it shows the title, three tips and btn1.
 * Starting the first unlock requires the agreement check; onUnlockSuccess reruns update.
 */
package com.renritia.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat

import outline.RoundOutlineProvider
import app.book.AdReporter
import app.session.AppState
import app.session.UserSession
import app.util.DisplayUtil
import app.util.ToastHelper

import com.elrinor.video.widgets.VideoPlayer
import com.renritia.jetbrains.R

class UnlockUserJM: UserBase(), View.OnClickListener {
    private fun update() {
        if (UserSession.getInstance().isVipLimitReached) {
            ToastHelper.showToast(AppState.getInstance().config.superConfigJm?.success)
            AdReporter.reportAdWithoutInfo("receive_vip", 0.0, 3, null)
            activity?.finish()
        } else if (UserSession.getInstance().hasCurrentCount) {
            // e.g. unlockVipCount 5 and currentCount 2 give 3 remaining, formatted into subTitle;
            // a null config or subTitle throws at the !!.
            val left = UserSession.getInstance().unlockVipCount - UserSession.getInstance().currentCount
            findViewOrThrow<TextView>(R.id.titleText).text = String.format(AppState.getInstance().config.superConfigJm?.subTitle!!, left)
            // INVISIBLE rather than GONE keeps the tips' space in the layout, so the views around
            // them keep their positions.
            findViewOrThrow<LinearLayoutCompat>(R.id.tipsLayout).visibility = View.INVISIBLE
            // btn2 is formatted with currentCount first and unlockVipCount second, e.g. 2 and 5; a
            // null config or btn2 throws at the !!.
            findViewOrThrow<TextView>(R.id.unlockButton).text = String.format(AppState.getInstance().config.superConfigJm?.btn2!!, UserSession.getInstance().currentCount, UserSession.getInstance().unlockVipCount)
            findViewOrThrow<TextView>(R.id.unlockButton).setBackgroundResource(R.mipmap.bg_unlock_counting)
            // While counting, the button stays selected no matter what state the agreement check
            // is in.
            findViewOrThrow<TextView>(R.id.unlockButton).setSelected(true)
        } else {
            findViewOrThrow<TextView>(R.id.titleText).text = AppState.getInstance().config.superConfigJm?.title
            findViewOrThrow<LinearLayoutCompat>(R.id.tipsLayout).visibility = View.VISIBLE
            findViewOrThrow<TextView>(R.id.tipText1).text = AppState.getInstance().config.superConfigJm?.tips1
            findViewOrThrow<TextView>(R.id.tipText2).text = AppState.getInstance().config.superConfigJm?.tips2
            findViewOrThrow<TextView>(R.id.tipText3).text = AppState.getInstance().config.superConfigJm?.tips3
            findViewOrThrow<TextView>(R.id.unlockButton).text = AppState.getInstance().config.superConfigJm?.btn1
            findViewOrThrow<TextView>(R.id.unlockButton).setBackgroundResource(R.drawable.bg_unlock_button)
            // The button stays deselected here until the agreement check is tapped, which toggles
            // both views together.
            findViewOrThrow<TextView>(R.id.unlockButton).setSelected(false)
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_unlock_user_jm

    override fun initView(savedInstanceState: Bundle?) {
        if (AppState.getInstance().isTestMode) {
            findViewOrThrow<ImageView>(R.id.closeButton)?.visibility = View.VISIBLE
            findViewOrThrow<ImageView>(R.id.closeButton)?.setOnClickListener(this)
        }

        findViewOrThrow<ImageView>(R.id.agreeCheck)?.setOnClickListener(this)
        findViewOrThrow<TextView>(R.id.unlockButton)?.setOnClickListener(this)
        // Gives the detail view a rounded outline with a 20dp radius through RoundOutlineProvider.
        findViewOrThrow<LinearLayoutCompat>(R.id.detailView)?.setOutlineProvider(RoundOutlineProvider(DisplayUtil.dp2px(20.0f)))

        playVideo(findViewOrThrow<VideoPlayer>(R.id.videoPlayer), "style2.mp4")
        update()

        scheduleAutoPlay()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.closeButton -> {
                activity?.finish()
            }
            R.id.agreeCheck -> {
                // Flips the check and copies its new state onto the unlock button, so the button's
                // selected look follows the agreement.
                val isSelected = findViewOrThrow<ImageView>(R.id.agreeCheck).isSelected
                findViewOrThrow<ImageView>(R.id.agreeCheck).setSelected(!isSelected)
                findViewOrThrow<TextView>(R.id.unlockButton).setSelected(!isSelected)
            }
            R.id.unlockButton -> {
                // The agreement is required only before the first unlock; once a count is in
                // progress, requestUnlock runs whatever the check's state.
                if (!UserSession.getInstance().hasCurrentCount && !findViewOrThrow<ImageView>(R.id.agreeCheck).isSelected) {
                    ToastHelper.showToast(AppState.getInstance().config.superConfigJm?.unlockTips)
                } else {
                    requestUnlock()
                }
            }
        }
    }

    override fun onUnlockSuccess() {
        super.onUnlockSuccess()
        update()
    }
}
