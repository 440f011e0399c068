/*
 * Base fragment for the unlock screens: it runs the shared rewarded-ad unlock flow and owns an
 * optional looping, muted background video. requestUnlock cancels any pending auto-play and calls
 * onUnlockStart. It then loads an ad through AdLoader; on success it increments the session count
 * before calling onUnlockSuccess, and on failure it calls onUnlockFailed and shows the configured
 * error toast. scheduleAutoPlay posts a delayed requestUnlock on first visits, and requestUnlock
 * and onDestroy clear the handler it creates. The player set by playVideo follows the fragment's
 * resume, pause and destroy.
 */
package com.renritia.ui.fragment

import android.app.Activity
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.anythink.core.api.ATAdInfo
import com.elrinor.video.widgets.VideoPlayer
import com.renritia.base.BaseFragment
import com.renritia.entity.SuperConfig1
import com.renritia.entity.Tips
import app.session.AppState
import app.session.UserSession
import app.book.AdReporter
import app.util.TextChecks
import app.util.TextHelper
import app.util.ToastHelper
import ads.AdLoader
import adcallback.AdCallback
import adcallback.AdOutcome

/**
 * 基础视频类
 *
 */
abstract class UserBase : BaseFragment() {
    /**
     * Non-null only from the moment scheduleAutoPlay posts its timer until requestUnlock or
     * onDestroy clears it.
     */
    var handler: Handler? = null
    /**
     * Returns true only when a timer was posted: not in test mode, currentCount is 0, and
     * auto_play_video parses to a positive number of seconds. For example, "5" posts requestUnlock
     * 5000 ms later, while text that does not parse gives 0 and posts nothing.
     */
    fun scheduleAutoPlay(): Boolean {
        if (AppState.getInstance().isTestMode) {
            return false
        }
        val userSession = UserSession.getInstance()
        // 只有首次进入页面才会播放
        val currentCount: Int = userSession.currentCount
        val autoPlayTime: Int = TextHelper.parseIntOrZero(userSession.getOnlineConfig().auto_play_video)
        if (currentCount == 0 && autoPlayTime > 0) {
            handler =
                Handler(Looper.myLooper()!!)
            handler?.postDelayed({ requestUnlock() }, (autoPlayTime * 1000).toLong())
            return true
        }
        return false
    }

    /**
     * 请求解锁
     */
    fun requestUnlock() {
        // Clearing the timer first keeps a pending auto-play from starting a second unlock after a
        // manual one.
        handler?.removeCallbacksAndMessages(null)
        handler = null
        onUnlockStart()
        AdLoader.load(context, object : AdCallback {
            override fun onOutcome(outcome: AdOutcome) {
                ToastHelper.hide()
                // The count rises before onUnlockSuccess, so the subclasses' update methods see
                // the new value.
                if (outcome.isSuccess()) {
                    UserSession.getInstance().incrementCurrentCount()
                    onUnlockSuccess()
                } else {
                    onUnlockFailed()
                    val uiConfig: SuperConfig1? =
                        AppState.getInstance().config.superConfig1
                    ToastHelper.showToast(uiConfig?.error)
                }
            }

            // Only for users whose tips data marks a valid VIP. The index of unlock_vip_conf in
            // unlockStyle picks the tip: 2 or 4 gives vipWa, 3 gives vipJM, 5 gives vipEh, and any
            // other index, including -1 for no match or an empty config, gives vip.
            override fun onShow(info: ATAdInfo?, activity: Activity?) {
                // VIP等级广告类型 不同等级提示去加VIP
                val userSession = UserSession.getInstance()
                if (userSession.getTipsData().isValidVip) {
                    val unlockConfig = userSession.getOnlineConfig().unlock_vip_conf
                    val styles =
                        AppState.getInstance().config.unlockStyle
                    var typeIndex = -1
                    if (TextChecks.isNotEmpty(unlockConfig)) {
                        typeIndex = styles?.indexOfFirst { style: String? ->
                            TextUtils.equals(style, unlockConfig)
                        } ?: -1
                    }
                    if (2 == typeIndex || 4 == typeIndex) {
                        val tips: Tips? = AppState.getInstance().config.tips
                        ToastHelper.showTip(activity, tips?.vipWa)
                    } else if (3 == typeIndex) {
                        val tips: Tips? = AppState.getInstance().config.tips
                        ToastHelper.showTip(activity, tips?.vipJM)
                    } else if (5 == typeIndex) {
                        val tips: Tips? = AppState.getInstance().config.tips
                        ToastHelper.showTip(activity, tips?.vipEh)
                    } else {
                        val tips: Tips? = AppState.getInstance().config.tips
                        ToastHelper.showTip(activity, tips?.vip)
                    }
                }
            }
        })
        // Reported as soon as loading starts, before the outcome arrives.
        AdReporter.reportAdWithoutInfo("receive_vip", 0.0, 2, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (player != null) {
            player!!.release()
        }
        // Stops the auto-play timer so requestUnlock cannot fire after the fragment is destroyed.
        cancelPendingUnlock()
        handler = null
    }

    /**
     * Open for subclasses; it clears every pending callback and message but leaves the handler
     * field set.
     */
    open fun cancelPendingUnlock() {
        if (handler != null) {
            handler?.removeCallbacksAndMessages(null)
            handler?.removeMessages(0)
        }
    }

    /**
     * 解锁开始
     */
    open fun onUnlockStart() {
        // 子类实现
    }

    /**
     * 解锁失败
     */
    open fun onUnlockFailed() {
        // 子类实现
    }

    /**
     * 解锁成功
     */
    open fun onUnlockSuccess() {
        // 子类实现
    }

    override fun onResume() {
        super.onResume()
        if (player != null) {
            player?.resume()
        }
    }

    override fun onPause() {
        super.onPause()
        if (player != null) {
            player!!.pause()
        }
    }

    var player: VideoPlayer? = null
    var currentAsset: String? = ""
    /**
     * Repeat calls with the same asset name return at once. Names starting with "http" are
     * streamed from the URI; all others are opened from the app assets, which needs hostActivity
     * to be non-null. The player is looped and muted before start.
     */
    open fun playVideo(player: VideoPlayer?, assetsName: String?) {
        if (TextChecks.isEqual(currentAsset, assetsName)) {
            return
        }
        // Both fields are set before the empty check, so a later call with the same empty name
        // also returns early.
        currentAsset = assetsName
        this.player = player
        if (TextChecks.isEmpty(assetsName)) {
            return
        }
        this.player?.setLoop(true)
        this.player?.setSoundMute(true)
        if (assetsName!!.startsWith("http")) {
            this.player?.setDataSource(Uri.parse(assetsName))
        } else {
            val fds = hostActivity!!.resources.assets.openFd(assetsName)
            this.player?.setDataSource(fds)
        }
        this.player?.start()
    }
}
