/*
 * Keeps the static state for all ads: gates read from MMKV flags, unit ids from the app JSON,
 * interstitial preloading and scheduling, and the rewarded-video handshake. loadAd records the
 * caller and opens AdVideoActivity. As the ad plays, that activity calls trackShow and
 * trackPlayClick, and once it ends it calls reportOutcome, which clears the waiting callback. Only
 * one rewarded video is tracked at a time, because pending, caller, shown and shownInfo are single
 * companion fields. init must run first, or isAvailable stays false.
 */
package ads

import ad.interstitial.InterstitialLoader
import adcallback.AdCallback
import adcallback.AdOutcome
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import app.session.AppState
import app.session.UserSession
import app.util.AppHelper
import app.util.BookRepository
import app.util.MmkvStore
import app.util.TextChecks
import app.util.TextHelper
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.interstitial.api.ATInterstitialAutoAd
import com.anythink.interstitial.api.ATInterstitialAutoLoadListener
import com.anythink.rewardvideo.api.ATRewardVideoAutoAd
import com.anythink.rewardvideo.api.ATRewardVideoAutoLoadListener
import com.renritia.ads.widgets.AdVideoActivity
import com.renritia.task.ui.dialog.TaskInterceptDialog
import java.lang.ref.WeakReference

/**
 * The app's one ad manager. Unit ids come from the app JSON. The server's flags, stored in MMKV:
 * "status" (limit_ad) turns the SDK's ads off and "ad_virtual" (virtual_advert) asks for the local
 * ad; with either, a rewarded video plays the local ad.
 * A rewarded video runs in AdVideoActivity, which hands its outcome back through reportOutcome to
 * the one callback that is waiting.
 */
class AdLoader private constructor() {

    companion object {
        /** Wait before MainEHActivity's interstitial shows. */
        private const val INTERSTITIAL_DELAY = 3000L

        /**
         * Set by init. Its presence is the only check isAvailable makes, and loadAd falls back to
         * it when it is given no context.
         */
        private var application: Application? = null
        /**
         * Held weakly so that the main screen is not kept alive after it finishes.
         */
        private var host: WeakReference<Activity>? = null
        /**
         * Set through setCode. While it is null, getCode reads the app JSON on every call.
         */
        private var code: String? = null
        /**
         * The last ad source id seen by trackShow or trackPlayClick. It carries over between ads
         * until one replaces it.
         */
        private var sourceId: String? = null

        // The rewarded video in progress: its caller, the caller's activity and what it showed.
        private var pending: AdCallback? = null
        /**
         * Held weakly so that a waiting ad does not keep the caller's screen alive. It holds null
         * when loadAd had only a non-activity context.
         */
        private var caller: WeakReference<Activity>? = null
        /**
         * Set by trackShow; reportOutcome sends onAdClosed only when it is true.
         */
        private var shown = false
        private var shownInfo: ATAdInfo? = null

        fun init(application: Application) {
            this.application = application
        }

        // --- Gates ---

        /** The SDK is set up and the server has not limited ads for this user. */
        fun isSupported(): Boolean = isAvailable() && !isLimited()

        /** A rewarded video can be played: the SDK's, or else the local ad. */
        fun isAvailable(): Boolean = application != null

        /**
         * A missing key reads as false, so ads stay on until the server sets the flag.
         */
        private fun isLimited(): Boolean = MmkvStore.getBoolean("status", false) == true

        fun isVirtualAdvert(): Boolean = MmkvStore.getBoolean("ad_virtual", false) == true

        /**
         * The local ad is the one to play: AdVideoActivity opens it instead of the SDK's video,
         * and the task prompt sends the user to a task instead of granting the reward.
         */
        fun isReady(): Boolean = isVirtualAdvert() || isLimited()

        // --- Unit ids ---

        fun getSplashUnitId(): String? = AppState.getInstance().getAppJson().adSplash

        fun getExpressUnitId(): String? = AppState.getInstance().getAppJson().adExpress

        fun getInterstitialPlacementId(): String? = AppState.getInstance().getAppJson().adInterstitial

        /** The rewarded-video placement in use: the app JSON's until an ad sets another. */
        fun getCode(): String? = code ?: AppState.getInstance().getAppJson().adReward

        fun setCode(code: String?) {
            this.code = code
        }

        fun currentSourceId(): String? = sourceId

        // --- Host screen and interstitials ---

        /** The main screen; the task prompt shows on it when a caller hands no activity. */
        fun initialize(activity: Activity) {
            host = WeakReference(activity)
        }

        /** Starts loading the rewarded video and the interstitial. */
        fun load(activity: Activity) {
            // Nothing is preloaded when ads are off or init has not run. A blank id skips only its
            // own preload.
            if (!isSupported()) return
            val rewardId = getCode()
            if (TextChecks.isNotEmpty(rewardId)) {
                ATRewardVideoAutoAd.init(activity, arrayOf(rewardId), RewardPreload)
            }
            val placementId = getInterstitialPlacementId()
            if (TextChecks.isNotEmpty(placementId)) {
                ATInterstitialAutoAd.init(activity, arrayOf(placementId), InterstitialPreload)
            }
        }

        /**
         * The same as load(activity): preloading simply starts again.
         */
        fun reloadAfter(activity: Activity) = load(activity)

        fun show(activity: Activity) {
            // 0 ms wait; showDelayed passes INTERSTITIAL_DELAY instead.
            InterstitialLoader().scheduleShow(activity, 0)
        }

        fun showDelayed(activity: Activity) {
            InterstitialLoader().scheduleShow(activity, INTERSTITIAL_DELAY)
        }

        // --- Rewarded video ---

        fun load(context: Context?, callback: AdCallback) = loadAd(context, callback, false)

        /**
         * This and showAd are the same entry as load(context, callback): a rewarded video that is
         * not a task's.
         */
        fun show(context: Context, callback: AdCallback) = loadAd(context, callback, false)

        fun showAd(context: Context, callback: AdCallback) = loadAd(context, callback, false)

        /**
         * Opens AdVideoActivity for the callback. taskIntercept marks the ad of a task, whose
         * reward the task grants. When a task is due, its prompt opens beneath the ad.
         */
        fun loadAd(context: Context?, callback: AdCallback?, taskIntercept: Boolean) {
            // A null context falls back to the application, so a caller without a screen can still
            // start an ad.
            val ctx = context ?: application
            // Without init and without a context, the callback fails at once with no reward and no
            // message.
            if (ctx == null) {
                callback?.onResult(AdOutcome(false, false, null))
                return
            }
            // Unwrapping finds the activity behind wrapper contexts; an Application or a service
            // context gives null.
            val activity = activityOf(ctx)
            // Any callback still waiting from an earlier call is replaced here and hears nothing
            // more. The show state is reset for the new ad.
            pending = callback
            caller = WeakReference(activity)
            shown = false
            shownInfo = null
            // The prompt is skipped for a task's own ad. When the caller has no activity it opens
            // on the main screen, and a finishing screen gets no prompt.
            if (!taskIntercept && isTaskDue()) {
                val prompt = activity ?: host?.get()
                if (prompt != null && !prompt.isFinishing) {
                    // Shown before AdVideoActivity starts, so the ad opens on top of it.
                    TaskInterceptDialog(prompt).show()
                }
            }
            val intent = Intent(ctx, AdVideoActivity::class.java)
            intent.putExtra("taskIntercept", taskIntercept)
            // Starting an activity from a non-activity context needs a new task.
            if (ctx !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            ctx.startActivity(intent)
        }

        fun trackShow(info: ATAdInfo?, activity: Activity?) {
            // A null info keeps the previous source id.
            if (info != null) {
                sourceId = info.adsourceId
            }
            shown = true
            shownInfo = info
            pending?.onShow(info, activity)
        }

        fun trackPlayClick(info: ATAdInfo?) {
            if (info != null) {
                sourceId = info.adsourceId
            }
        }

        /** Hands the outcome to the waiting callback, once; later reports find none. */
        fun reportOutcome(outcome: AdOutcome) {
            // pending is cleared before any callback runs, so a second report, even one made from
            // inside these callbacks, finds nothing.
            val callback = pending ?: return
            pending = null
            if (shown) {
                // onAdClosed comes before onResult, and only for an ad that actually showed.
                callback.onAdClosed(shownInfo, caller?.get())
            }
            callback.onResult(outcome)
        }

        /**
         * The task prompt is due on every popup_cpm_num-th reward (0 turns it off), for the
         * channels that the task config lists (all when it lists none).
         */
        private fun isTaskDue(): Boolean {
            val session = UserSession.getInstance()
            // The interval as parseIntOrZero reads it; a value of 0 or below turns the prompt off.
            val every = TextHelper.parseIntOrZero(session.getOnlineConfig().popup_cpm_num)
            val count = session.getRewardCount()
            // Example: with every = 3, six rewards give 6 % 3 == 0, so the prompt is due; seven
            // rewards do not, and no rewards yet is never due.
            if (every <= 0 || count <= 0 || count % every != 0) return false
            val channels = BookRepository.loadTaskConfig().channel
            return channels.isNullOrEmpty() || channels.contains(AppHelper.getSiteId())
        }

        private fun activityOf(context: Context): Activity? {
            var c: Context? = context
            // Application and Activity are both wrappers. The loop stops at the first Activity, or
            // gives null at a base that is not a wrapper.
            while (c is ContextWrapper) {
                if (c is Activity) return c
                c = c.baseContext
            }
            return null
        }
    }

    /** Preloading needs a listener; the ad shows later, so the result is not used here. */
    private object RewardPreload : ATRewardVideoAutoLoadListener {
        override fun onRewardVideoAutoLoaded(placementId: String?) = Unit

        override fun onRewardVideoAutoLoadFail(placementId: String?, error: AdError?) = Unit
    }

    /**
     * The same as RewardPreload for interstitials: load results are ignored.
     */
    private object InterstitialPreload : ATInterstitialAutoLoadListener {
        override fun onInterstitialAutoLoaded(placementId: String?) = Unit

        override fun onInterstitialAutoLoadFail(placementId: String?, error: AdError?) = Unit
    }
}
