/*
 * Default unlock screen: a full-height page with a muted, looping "style1.mp4" asset video and a
 * UserController whose item clicks start the UserBase unlock flow. After entry and after each
 * successful unlock, update refreshes the controller. Once the session reaches its VIP limit,
 * update shows the success toast, reports and finishes the activity.
 */
package com.renritia.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.elrinor.video.widgets.VideoPlayer
import com.renritia.entity.SuperConfig1
import com.renritia.jetbrains.R
import com.renritia.ui.widgets.UserController
import listener.OnItemClickListener
import app.session.AppState
import app.session.UserSession
import app.book.AdReporter
import app.util.AppHelper
import app.util.DisplayUtil
import app.util.ToastHelper

/**
 * 默认动画页
 *
 */
class UserDefault : UserBase(), View.OnClickListener, OnItemClickListener {
    override fun getLayoutId(): Int {
        return R.layout.layoutLowerY
    }

    override fun initView(savedInstanceState: Bundle?) {
        if (AppState.getInstance().isTestMode) {
            findViewOrThrow<View>(R.id.idUpperD)?.visibility = View.VISIBLE
            findViewOrThrow<View>(R.id.idUpperD)?.setOnClickListener(this)
        }
        // Stretches the root view to the screen height.
        findViewOrThrow<View>(R.id.idLowerA2)?.layoutParams?.height = DisplayUtil.getScreenHeight()
        // 动态apk name
        findViewOrThrow<TextView>(R.id.idLowerH3)?.text = AppHelper.getAppName()
        // The controller must exist here because of !!; its clicks come back through onItemClick.
        findViewOrThrow<UserController>(R.id.idLowerG0)!!.setOnUnlockListener(this)
        playVideo(findViewOrThrow<VideoPlayer>(R.id.idLowerM3), "style1.mp4")
        // This can finish the activity straight away if the limit was already reached on entry.
        update()
        scheduleAutoPlay()
    }

    private fun update() {
        findViewOrThrow<UserController>(R.id.idLowerG0)?.update()
        val userSession = UserSession.getInstance()
        if (userSession.isVipLimitReached()) {
            val uiConfig: SuperConfig1? = AppState.getInstance().config.superConfig1
            ToastHelper.showToast(uiConfig?.success)
            AdReporter.reportAdWithoutInfo("receive_vip", 0.0, 3, null)
            activity?.finish()
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.idUpperD) {
            activity?.finish()
        }
    }

    override fun onUnlockSuccess() {
        super.onUnlockSuccess()
        update()
    }

    override fun onItemClick(data: Any?, view: View?, position: Int) {
        // The cast accepts an Int or null and throws for any other type; data, view and position
        // are then ignored, since onUnlockItemClick only calls requestUnlock.
        onUnlockItemClick(data as Int?, view, position)
    }

    fun onUnlockItemClick(data: Int?, view: View?, position: Int) {
        requestUnlock()
    }
}
