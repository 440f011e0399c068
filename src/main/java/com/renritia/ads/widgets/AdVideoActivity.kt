/*
 * Shows a rewarded video ad, tracks whether the user earned a reward, and reports one outcome when
 * the screen closes. initView reads the intent extras and checks availability and consent. It then
 * starts a 15-second timeout and either shows or loads an ad through ATRewardVideoAutoAd or hands
 * off to AdPlayer, which calls back through the AdEventListener methods. Both paths share the
 * flags adShowing and rewarded, and the SDK's playback callbacks arrive through the inner
 * RewardVideoListener. finish packs rewarded and errorMessage into an AdOutcome for
 * AdLoader.reportOutcome, and its isFinishing guard makes repeated closes report once.
 */
package com.renritia.ads.widgets

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView

import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATNetworkConfirmInfo
import com.anythink.core.api.AdError
import com.anythink.rewardvideo.api.ATRewardVideoAutoAd
import com.anythink.rewardvideo.api.ATRewardVideoAutoEventListener
import com.anythink.rewardvideo.api.ATRewardVideoAutoLoadListener
import com.renritia.base.BaseActivity
import com.renritia.jetbrains.R

import app.session.AppState
import app.session.UserSession
import app.book.AdReporter
import app.util.CartoonLog
import app.util.MainThread
import app.util.RiskAssessor
import app.util.TextChecks
import task.cache.TaskCacheManager
import ads.AdLoader
import adplayer.AdPlayer
import adcallback.AdOutcome
import activityinfo.ActivityInfoHelper
import adlistener.AdEventListener

class AdVideoActivity : BaseActivity(), View.OnClickListener, ATRewardVideoAutoLoadListener, Application.ActivityLifecycleCallbacks, AdEventListener {

    /**
     * Main-looper handler that holds only the timeout runnable; it stays null when initView
     * returns before the timeout step, so cancelTimeout checks it first.
     */
    private var timeoutHandler: Handler? = null
    /**
     * When true, the consent shortcut in initView is skipped and onAdReward and onReward do not
     * raise the user's reward count.
     */
    private var taskIntercept: Boolean = false
    private var scene: Int = 0
    /**
     * Set before any show call and by show callbacks; it stops onRewardVideoAutoLoaded from
     * showing a second ad.
     */
    private var adShowing: Boolean = false
    /**
     * Becomes the success values of the AdOutcome built in finish, which then clears it.
     */
    private var rewarded: Boolean = false
    private var playClicked: Boolean = false
    /**
     * Set by onActivityCreated to the latest activity the app creates after registration, and
     * passed to show tracking and impression reporting; it may still be null.
     */
    private var currentActivity: Activity? = null
    /**
     * Holds only messages shown with isError true; finish passes it in the outcome and clears it.
     */
    private var errorMessage: String? = null
    /**
     * Limits onAdReward to one reward-count increment per activity instance; finish does not reset
     * it.
     */
    private var rewardGranted: Boolean = false

    /**
     * BaseActivity.onCreate reads this before calling initView.
     */
    override val layoutId: Int
        get() = R.layout.activity_ad_video

    override fun initView(savedInstanceState: Bundle?) {
        // The default is the field's current value, so a missing extra leaves it false.
        taskIntercept = intent.getBooleanExtra("taskIntercept", this.taskIntercept)
        scene = intent.getIntExtra("scene", this.scene)
        val appJson = AppState.getInstance().appJson
        findViewById<TextView>(R.id.tv_close).text = ""
        findViewById<TextView>(R.id.tv_close).setOnClickListener(this)
        if (!AdLoader.isAvailable()) {
            showMessage(appJson.adSupport)
            return
        }
        // With consent needed and no task intercept, the reward is granted without any ad, so
        // finish later reports success.
        if (AppState.getInstance().needsConsent && !taskIntercept) {
            grantReward()
            showMessage(appJson.adDevelop)
            return
        }
        // Registered only past the early returns above; onDestroy unregisters.
        application.registerActivityLifecycleCallbacks(this)
        showMessage(appJson.adLoading)
        val adCode = AdLoader.getCode()
        if (TextChecks.isEmpty(adCode)) {
            showMessage(appJson.adEmpty)
            return
        }
        // Give up waiting for the ad after 15 seconds
        timeoutHandler = Handler(Looper.getMainLooper())
        // onTimeout only writes "time out" to the message view; the screen stays open and
        // errorMessage stays null.
        timeoutHandler?.postDelayed({onTimeout()}, 15000)
        // The SDK path runs only when AdLoader.isReady() and RiskAssessor.shouldBlock() are both
        // false; for example, isReady false and shouldBlock true logs the risk score and lets
        // AdPlayer show the ad, with this activity as both context and listener.
        if (!AdLoader.isReady() && !RiskAssessor.shouldBlock()) {
            showRewardVideo(adCode)
        } else {
            val riskResult = RiskAssessor.assessRisk()
            CartoonLog.log("score=" + riskResult.score + ", level=" + riskResult.riskLevel + ", reasons=" + riskResult.reasons)
            AdPlayer.show(this, this)
        }
    }

    /**
     * A ready unit is shown at once; otherwise auto-loading starts after 100 ms, and the result
     * arrives in onRewardVideoAutoLoaded or onRewardVideoAutoLoadFail.
     */
    fun showRewardVideo(adId: String?) {
        if (ATRewardVideoAutoAd.isAdReady(adId)) {
            adShowing = true
            AdLoader.setCode(adId)
            ATRewardVideoAutoAd.show(this, adId, RewardVideoListener())
        } else {
            MainThread.runDelayed({ ATRewardVideoAutoAd.init(this, arrayOf(adId), this) }, 100)
        }
    }

    override fun onRewardVideoAutoLoaded(adId: String?) {
        cancelTimeout()
        // Skips showing on a closing screen, or when showRewardVideo already started a show.
        if (!isFinishing && !adShowing) {
            adShowing = true
            AdLoader.setCode(adId)
            ATRewardVideoAutoAd.show(this, AdLoader.getCode(), RewardVideoListener())
        }
    }

    override fun onRewardVideoAutoLoadFail(adId: String?, adError: AdError?) {
        cancelTimeout()
        // Kept as an error, so the outcome carries the SDK's full error text, or null when adError
        // is null.
        showMessage(if ((adError != null)) adError.fullErrorInfo else null, true)
    }

    /**
     * Only tv_close has this listener, so any tap closes the screen and reports the outcome.
     */
    override fun onClick(view: View?) {
        finish()
    }

    /**
     * AdPlayer-path reward; unlike RewardVideoListener.onReward it is guarded by rewardGranted.
     */
    override fun onAdReward() {
        rewarded = true
        if (!taskIntercept && !rewardGranted) {
            rewardGranted = true
            UserSession.getInstance().incrementRewardCount()
        }
    }

    /**
     * AdPlayer-path counterpart of onRewardedVideoAdPlayStart, tracking with null ad info.
     */
    override fun onAdShow() {
        adShowing = true
        AdLoader.trackShow(null, currentActivity)
        UserSession.getInstance().incrementVideoCount()
        AdReporter.reportRiskLevel()
    }

    override fun onAdClose() {
        finish()
    }

    /**
     * Each activity created in the app replaces the previous one; the other lifecycle callbacks do
     * nothing.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        currentActivity = activity
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    private fun onTimeout() {
        showMessage("time out")
    }

    /**
     * Cancelling here keeps the timeout from writing to a destroyed screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelTimeout()
        getApplication().unregisterActivityLifecycleCallbacks(this)
    }

    /**
     * A later error overwrites an earlier one; plain status text is shown but never reported.
     */
    private fun showMessage(message: String?, isError: Boolean = false) {
        findViewById<TextView>(R.id.tv_message).text = message
        if (isError) {
            errorMessage = message
        }
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending post on this handler, including the
     * timeout, so repeated calls have nothing left to remove.
     */
    private fun cancelTimeout() {
        if ((timeoutHandler != null)) {
            timeoutHandler?.removeCallbacksAndMessages(null)
        }
        if ((timeoutHandler != null)) {
            timeoutHandler?.removeMessages(0)
        }
    }

    /**
     * Unlike onAdReward, this checks neither taskIntercept nor rewardGranted.
     */
    private fun grantReward() {
        rewarded = true
        UserSession.getInstance().incrementRewardCount()
    }

    override fun finish() {
        // Close, the ad's close and the local ad's close may all call this: report only once.
        if (isFinishing) return
        // super.finish sets isFinishing first, so a re-entrant call stops at the guard before a
        // second report.
        super.finish()
        val rewardSummary = rewarded
        val errorCopy = errorMessage
        rewarded = false
        playClicked = false
        errorMessage = null
        // The fields are copied before being cleared, so rewarded true and no error give
        // AdOutcome(true, true, null).
        val outcome = AdOutcome(rewardSummary, rewardSummary, errorCopy)
        AdLoader.reportOutcome(outcome)
    }

    /**
     * AdPlayer-path click; it passes 0 to updateCheckTime where the SDK path passes the network
     * firm id.
     */
    override fun onAdClick() {
        playClicked = true
        AdLoader.trackPlayClick(null)
        TaskCacheManager.updateCheckTime(0)
    }

    /**
     * Inner, so the SDK callbacks update the activity's flags and read currentActivity directly.
     */
    inner class RewardVideoListener : ATRewardVideoAutoEventListener() {
        override fun onRewardedVideoAdPlayStart(info: ATAdInfo?) {
            adShowing = true
            AdLoader.trackShow(info, currentActivity)
            // On the direct-show path, playback start is the first point where the timeout is
            // cancelled.
            cancelTimeout()
            val videoCount =
                UserSession.getInstance().incrementVideoCount()
            // The count returned by incrementVideoCount is the one sent with the "play_video"
            // event.
            AdReporter.reportAdEvent("play_video", (info?.ecpm), videoCount, info, null)
            AdReporter.reportAdImpression(info, ActivityInfoHelper.getActivityKey(currentActivity), null)
        }

        override fun onRewardedVideoAdPlayEnd(info: ATAdInfo?) {
        }

        override fun onRewardedVideoAdPlayFailed(adError: AdError?, info: ATAdInfo?) {
            if (!adShowing) {
                cancelTimeout()
                showMessage(if ((adError != null)) adError.fullErrorInfo else null, true)
            }
        }

        override fun onRewardedVideoAdClosed(info: ATAdInfo?) {
            // onReward, which set rewarded, has already reported the completion.
            val reported = rewarded
            // Grants the reward on close when onReward never fired, unless info reports
            // adSourceAdType 1; null info counts as not type 1. For example, rewarded false and
            // type 2 grant the reward and report completion, while type 1 does neither.
            if (!rewarded && !(info != null && ((info.adSourceAdType == 1)))) {
                grantReward()
            }
            // Tests reported, captured before grantReward set rewarded, so a reward granted just
            // above is still reported once.
            if (!reported && (info == null || info.adSourceAdType != 1)) {
                AdReporter.reportAdEvent("play_video_complete", (info?.ecpm), UserSession.getInstance().getVideoCount(), info, null)
            }
            finish()
        }

        override fun onRewardedVideoAdPlayClicked(info: ATAdInfo?) {
            playClicked = true
            AdLoader.trackPlayClick(info)
            // Null info skips the check-time update, but the click is still tracked and reported.
            if (info != null) {
                val networkId = info.networkFirmId
                TaskCacheManager.updateCheckTime(networkId)
            }
            AdReporter.reportAdClick(info, null)
        }

        override fun onReward(info: ATAdInfo?) {
            // Not guarded by rewardGranted, so each onReward callback raises the count unless
            // taskIntercept is set.
            if (!taskIntercept) {
                UserSession.getInstance().incrementRewardCount()
            }
            rewarded = true
            AdReporter.reportAdEvent("play_video_complete", info?.ecpm, UserSession.getInstance().getVideoCount(), info, null)
        }

        override fun onDownloadConfirm(context: Context?, adInfo: ATAdInfo?, networkConfirmInfo: ATNetworkConfirmInfo?) {
            super.onDownloadConfirm(context, adInfo, networkConfirmInfo)
        }

        override fun onDeeplinkCallback(adInfo: ATAdInfo?, isSuccess: Boolean) {
            super.onDeeplinkCallback(adInfo, isSuccess)
        }
    }

}
