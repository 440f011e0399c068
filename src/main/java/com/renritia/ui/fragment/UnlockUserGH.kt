/*
 * Shows a VIP unlock screen for superConfigGH that switches between two layouts: an in-progress
 * one showing the remaining count with the subtitle hidden, and an initial one with title and
 * subtitle. update picks the layout from UserSession and closes the activity once the VIP limit is
 * reached. applyMarginLayout builds the same two layouts but always shows the panel and skips the
 * limit check. The marginApplied flag is set by a tap on the detail view, by scheduleAutoPlay
 * returning false, or by onUnlockStart with no count in progress; after that, update takes the
 * applyMarginLayout path whenever no count is running.
 */
package com.renritia.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout

import app.book.AdReporter
import app.session.AppState
import app.session.UserSession
import app.util.DisplayUtil
import app.util.ToastHelper

import com.renritia.jetbrains.R
import com.renritia.ui.widgets.HandelImage

class UnlockUserGH: UserBase(), View.OnClickListener {
    // Once set, update() keeps the panel shown through applyMarginLayout()
    var marginApplied = false

    private fun update() {
        if (UserSession.getInstance().isVipLimitReached) {
            ToastHelper.showToast(AppState.getInstance().config.superConfigGH?.success)
            AdReporter.reportAdWithoutInfo("receive_vip", 0.0, 3, null)
            activity?.finish()
            return
        }

        val isUnlocked = UserSession.getInstance().hasCurrentCount
        val config = AppState.getInstance().config.superConfigGH
        // Both branches use 61dp side margins for the unlock button; only the top margin differs,
        // 41dp while counting and 30dp otherwise.
        val layoutMarginPx = DisplayUtil.dp2px(61.0f)

        if (isUnlocked) {
            findViewOrThrow<ConstraintLayout>(R.id.panelLayout).visibility = View.VISIBLE
            // e.g. unlockVipCount 5 and currentCount 2 give 3 left, formatted into btn2; a null
            // config or btn2 throws at the !!.
            val left = UserSession.getInstance().unlockVipCount - UserSession.getInstance().currentCount
            findViewOrThrow<TextView>(R.id.titleText).text = String.format(config?.btn2!!, left)

            val subtitleView = findViewOrThrow<TextView>(R.id.subtitleText)
            // Clearing and hiding the subtitle leaves only the count title in the in-progress
            // layout.
            subtitleView.text = ""
            subtitleView.visibility = View.GONE

            val buttonParams = (findViewOrThrow<TextView>(R.id.unlockButton)).layoutParams as LinearLayoutCompat.LayoutParams
            buttonParams.setMargins(layoutMarginPx, DisplayUtil.dp2px(41.0f), layoutMarginPx, 0)
            // Assigning the params back makes the button lay out again with the new margins.
            findViewOrThrow<TextView>(R.id.unlockButton).layoutParams = buttonParams
        } else {
            // Once marginApplied is set, this case keeps the panel visible instead of hiding it as
            // below.
            if (marginApplied) {
                applyMarginLayout()
                return
            }
            // Without marginApplied, the panel stays hidden until a count is in progress.
            findViewOrThrow<ConstraintLayout>(R.id.panelLayout).visibility = View.GONE
            findViewOrThrow<TextView>(R.id.titleText).text = config?.title

            val subtitleView = findViewOrThrow<TextView>(R.id.subtitleText)
            subtitleView.visibility = View.VISIBLE
            subtitleView.text = config?.subTitle

            val buttonParams = (findViewOrThrow<TextView>(R.id.unlockButton)).layoutParams as LinearLayoutCompat.LayoutParams
            buttonParams.setMargins(layoutMarginPx, DisplayUtil.dp2px(30.0f), layoutMarginPx, 0)
            findViewOrThrow<TextView>(R.id.unlockButton).layoutParams = buttonParams
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_unlock_user_gh

    override fun initView(savedInstanceState: Bundle?) {
        if (AppState.getInstance().isTestMode) {
            findViewOrThrow<ImageView>(R.id.closeButton)?.visibility = View.VISIBLE
            findViewOrThrow<ImageView>(R.id.closeButton)?.setOnClickListener(this)
        }
        findViewOrThrow<TextView>(R.id.unlockButton)?.setOnClickListener(this)
        findViewOrThrow<ImageView>(R.id.detailView)?.setOnClickListener(this)
        findViewOrThrow<TextView>(R.id.unlockButton).text = AppState.getInstance().config.superConfigGH?.btn1
        findViewOrThrow<HandelImage>(R.id.handImage).setImageResource(R.mipmap.ic_hand)
        // update runs before scheduleAutoPlay, so when auto play is not scheduled,
        // applyMarginLayout below overwrites the layout that update just set.
        update()

        // A false result shows the panel at once, and marginApplied keeps it shown on later
        // updates.
        if (!scheduleAutoPlay()) {
            marginApplied = true
            applyMarginLayout()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.closeButton -> {
                activity?.finish()
            }
            R.id.unlockButton -> {
                requestUnlock()
            }
            R.id.detailView -> {
                // Tapping detail switches the screen permanently to the panel-visible layouts for
                // the rest of this fragment's life.
                marginApplied = true
                applyMarginLayout()
            }
        }
    }

    /**
     * Builds the same two layouts as update, but the panel is always made visible and there is no
     * VIP-limit check, so calling it never closes the screen.
     */
    private fun applyMarginLayout() {
        findViewOrThrow<ConstraintLayout>(R.id.panelLayout).visibility = View.VISIBLE
        val isUnlocked = UserSession.getInstance().hasCurrentCount
        val config = AppState.getInstance().config.superConfigGH
        val layoutMarginPx = DisplayUtil.dp2px(61.0f)

        if (isUnlocked) {
            val left = UserSession.getInstance().unlockVipCount - UserSession.getInstance().currentCount
            findViewOrThrow<TextView>(R.id.titleText).text = String.format(config?.btn2!!, left)

            val subtitleView = findViewOrThrow<TextView>(R.id.subtitleText)
            subtitleView.text = ""
            subtitleView.visibility = View.GONE

            val buttonParams = (findViewOrThrow<TextView>(R.id.unlockButton)).layoutParams as LinearLayoutCompat.LayoutParams
            buttonParams.setMargins(layoutMarginPx, DisplayUtil.dp2px(41.0f), layoutMarginPx, 0)
            findViewOrThrow<TextView>(R.id.unlockButton).layoutParams = buttonParams
        } else {
            findViewOrThrow<TextView>(R.id.titleText).text = config?.title

            val subtitleView = findViewOrThrow<TextView>(R.id.subtitleText)
            subtitleView.visibility = View.VISIBLE
            subtitleView.text = config?.subTitle

            val buttonParams = (findViewOrThrow<TextView>(R.id.unlockButton)).layoutParams as LinearLayoutCompat.LayoutParams
            buttonParams.setMargins(layoutMarginPx, DisplayUtil.dp2px(30.0f), layoutMarginPx, 0)
            findViewOrThrow<TextView>(R.id.unlockButton).layoutParams = buttonParams
        }
    }

    /**
     * Starting an unlock with no count in progress sets marginApplied, so later update calls,
     * including those from onUnlockFailed, keep the panel shown.
     */
    override fun onUnlockStart() {
        super.onUnlockStart()
        if (!UserSession.getInstance().hasCurrentCount) {
            marginApplied = true
        }
    }

    override fun onUnlockSuccess() {
        super.onUnlockSuccess()
        update()
    }

    /**
     * Refreshing on failure as well lets the marginApplied flag set in onUnlockStart bring up the
     * panel even when the unlock does not succeed.
     */
    override fun onUnlockFailed() {
        super.onUnlockFailed()
        update()
    }
}
