/*
 * A splash view that, once started, requests an OAID, checks the host, logs in as a guest, then
 * picks which splash art or looping video to show before loading a splash ad. Control runs from
 * start to onGetOaid, then HostChecker, LoadUserInfoCallback, fetchUserInfo and runStartupFlow.
 * The OAID and host-check results are moved onto the main thread first, and login success and
 * login error both reach runStartupFlow. The online path shows the channel info layout. The other
 * path picks a layout from session config, and on both paths the ad loads two seconds later.
 * Whatever the ad outcome, finishSplash hands completion once to the listener saved by start.
 */
package com.renritia.ui.widgets

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.elrinor.video.widgets.VideoPlayer
import com.umeng.commonsdk.listener.OnGetOaidListener
import com.renritia.ads.widgets.AdSplash
import com.renritia.entity.SuperConfigEh
import com.renritia.entity.SuperConfigEhChannel
import com.renritia.entity.UserInfo
import com.renritia.jetbrains.R

import app.session.AppState
import app.session.UserSession

import app.book.AdReporter
import app.book.HostChecker
import app.book.HostChecker.HostCheckListener
import app.book.ServerConfig

import app.info.OaidFetcher

import callback.UserInfoCallback

import adcallback.AdCallback
import adcallback.AdOutcome

import app.util.AppHelper
import app.util.TextChecks

class WelcomeView @JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), OnGetOaidListener {

    // Set only by playVideo and left null on every path that shows no video, in which case
    // releaseVideo does nothing.
    var videoPlayer: VideoPlayer? = null
    // Bound to the main looper so runOnUiThread can post work arriving on other threads.
    private val mainHandler = Handler(Looper.getMainLooper())
    // Saved by start and cleared by finishSplash before it is called, so onComplete fires at most
    // once per start.
    private var listener: OnWelcomeListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_welcome, this)
    }

    // Same layout and white text as showSplashStyle(1), but the title and loading texts come from
    // the channel config; when that config is null both texts are set to null, which a TextView
    // shows as empty.
    fun showChannelSplash() {
        val superConfigEhChannel: SuperConfigEhChannel? = AppState.getInstance().getConfig().superConfigEhChannel
        findViewById<ConstraintLayout>(R.id.splash_info_layout).setVisibility(VISIBLE)
        findViewById<TextView>(R.id.splash_info_text).text = AppHelper.getSplashText()
        findViewById<TextView>(R.id.splash_title_text).text = superConfigEhChannel?.splashTitle
        findViewById<TextView>(R.id.splash_loading_text).text = superConfigEhChannel?.splashLoading
        findViewById<ImageView>(R.id.splash_info_image).setImageResource(R.mipmap.splash_info_bg_1)
        findViewById<TextView>(R.id.splash_info_text).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.splash_title_text).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.splash_loading_text).setTextColor(Color.WHITE)
    }

    // Swaps in the default art and reveals the cover image with whatever source it currently has.
    fun showDefaultSplash() {
        findViewById<ImageView>(R.id.splash_image).setImageResource(R.mipmap.splash_default)
        findViewById<ImageView>(R.id.splash_cover_image).visibility = VISIBLE
    }

    // Fills the info layout from the general config, then picks its background. Styles 1 and 2 set
    // different images with white text, 3 clears the image with resource 0 and keeps the layout's
    // text colours, and any other value changes only the texts.
    fun showSplashStyle(style: Int) {
        val superConfigEh: SuperConfigEh? = AppState.getInstance().getConfig().superConfigEh
        findViewById<ConstraintLayout>(R.id.splash_info_layout).setVisibility(VISIBLE)
        findViewById<TextView>(R.id.splash_info_text).text = AppHelper.getSplashText()
        findViewById<TextView>(R.id.splash_title_text).text = superConfigEh?.splashTitle
        findViewById<TextView>(R.id.splash_loading_text).text = superConfigEh?.splashLoading
        when (style) {
            1 -> {
                findViewById<ImageView>(R.id.splash_info_image).setImageResource(R.mipmap.splash_info_bg_1)
                findViewById<TextView>(R.id.splash_info_text).setTextColor(Color.WHITE)
                findViewById<TextView>(R.id.splash_title_text).setTextColor(Color.WHITE)
                findViewById<TextView>(R.id.splash_loading_text).setTextColor(Color.WHITE)
            }

            2 -> {
                findViewById<ImageView>(R.id.splash_info_image).setImageResource(R.mipmap.splash_info_bg_2)
                findViewById<TextView>(R.id.splash_info_text).setTextColor(Color.WHITE)
                findViewById<TextView>(R.id.splash_title_text).setTextColor(Color.WHITE)
                findViewById<TextView>(R.id.splash_loading_text).setTextColor(Color.WHITE)
            }

            3 -> {
                findViewById<ImageView>(R.id.splash_info_image).setImageResource(0)
            }
        }
    }

    // The host check result is ignored; either way the flow goes on to guest login, on the main
    // thread.
    internal inner class LoadUserInfoCallback : HostCheckListener {
        override fun onResult(result: Boolean) {
            runOnUiThread(Runnable { this@WelcomeView.fetchUserInfo() })
        }
    }

    // Success and error both end in runStartupFlow, so a failed login still reaches the splash.
    fun fetchUserInfo() {
        AdReporter.guestLogin(object : UserInfoCallback() {
            public override fun onStart() {}

            fun onUserInfo(userInfo: UserInfo?) {
                runStartupFlow()
            }

            // On failure the stored host is set to an empty string and UserSession.createUserInfo
            // runs before the same startup flow as on success.
            public override fun onError(code: Int, error: String) {
                ServerConfig.getInstance().setHost("")
                UserSession.instance.createUserInfo()
                runStartupFlow()
            }

            // The result arrives untyped and is cast to a nullable UserInfo; onUserInfo does not
            // read it.
            public override fun onSuccess(o: Any?) {
                onUserInfo(o as UserInfo?)
            }
        })
    }

    // Runs inline when already on the main thread, so the caller's order of steps is kept; from
    // any other thread the work is posted and runs later.
    fun runOnUiThread(runnable: Runnable?) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable!!.run()
        } else {
            mainHandler.post(Runnable { runnable!!.run() })
        }
    }

    // Releases the splash video when the view leaves the window.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        releaseVideo()
    }

    // The OAID value itself is ignored; its arrival only triggers the host check, started on the
    // main thread.
    override fun onGetOaid(oaid: String?) {
        runOnUiThread(Runnable { HostChecker(LoadUserInfoCallback()).start() })
    }

    // Used right after playVideo to show the cover image that goes with the chosen video style.
    fun showStaticImage(resId: Int) {
        val staticImage = findViewById<ImageView>(R.id.splash_cover_image)
        staticImage.setVisibility(VISIBLE)
        staticImage.setImageResource(resId)
    }

    // Plays the asset looped and muted. AssetManager.openFd throws if the asset is missing or
    // stored compressed in the package, so the splash videos must be packed uncompressed.
    fun playVideo(assetPath: String) {
        val player = findViewById<VideoPlayer>(R.id.splash_video)
        this.videoPlayer = player
        player?.setVisibility(VISIBLE)
        this.videoPlayer?.setLoop(true)
        this.videoPlayer?.setSoundMute(true)
        val fd = getResources().getAssets().openFd(assetPath)
        this.videoPlayer?.setDataSource(fd)
        this.videoPlayer?.play()
    }

    // The listener must be passed here because finishSplash reads it; the rest of the flow starts
    // only when the OAID arrives through onGetOaid.
    fun start(activity: Activity, listener: OnWelcomeListener?) {
        this.listener = listener
        OaidFetcher().requestOaid(activity, this)
    }

    // Does nothing until playVideo has set videoPlayer.
    fun releaseVideo() {
        if (this.videoPlayer != null) {
            this.videoPlayer!!.release()
        }
    }

    // Used on the online path; any ad outcome, success or not, ends the splash.
    internal inner class SplashAdLoadListener : AdCallback {
        override fun onOutcome(result: AdOutcome) {
            this@WelcomeView.finishSplash()
        }
    }

    // Used on the other path and behaves the same, ending the splash on any outcome.
    internal inner class SplashAdShowListener : AdCallback {
        override fun onOutcome(result: AdOutcome) {
            this@WelcomeView.finishSplash()
        }
    }

    // The listener is cleared before onComplete runs, so a second ad outcome, or a call made from
    // inside onComplete, finds null and does nothing.
    fun finishSplash() {
        if (this.listener != null) {
            val cb = this.listener
            this.listener = null
            cb!!.onComplete()
        }
    }

    fun runStartupFlow() {
        val session = UserSession.instance
        // When unlock_vip_mode is "2" the counters are reset here, before unlockVipCount is read
        // below.
        if (TextChecks.isEqual("2", session.onlineConfig.unlock_vip_mode)) {
            session.resetCounters()
        }
        // Online: the channel splash shows now, and the ad loads two seconds later with
        // SplashAdLoadListener.
        if (AppState.getInstance().isOnline()) {
            showChannelSplash()
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
                this@WelcomeView.findViewById<AdSplash>(R.id.ad_splash).loadAd(SplashAdLoadListener())
            }, 2000)
        } else {
            val styleName = session.onlineConfig.startup_page_conf
            // A configured layout is chosen only when unlockVipCount is above zero and a style
            // name is set; otherwise the default splash is shown.
            if (session.unlockVipCount > 0 && TextChecks.isNotEmpty(styleName)) {
                // Position of the configured startup style in the known style list selects the layout
                val styles = AppState.getInstance().getConfig().startStyle
                // Stays -1 when styles is null or no entry equals the name, which sends control to
                // the else branch; with duplicate entries the first wins because of the break. For
                // example, styles [a, b, c] with name c give 2, so splash3.mp4 plays under
                // splash_cover_3.
                var matchIndex = -1
                if (styles != null) {
                    for (i in styles.indices) {
                        if (TextChecks.isEqual(styles[i], styleName)) {
                            matchIndex = i
                            break
                        }
                    }
                }
                // Index 3 has its own video but reuses splash_cover_3, 4 is the default splash, 8
                // to 10 map to showSplashStyle 1 to 3, and 12 shows the alt layout instead of
                // changing splash_image.
                when (matchIndex) {
                    0 -> {
                        playVideo("splash1.mp4")
                        showStaticImage(R.mipmap.splash_cover_1)
                    }

                    1 -> {
                        playVideo("splash2.mp4")
                        showStaticImage(R.mipmap.splash_cover_2)
                    }

                    2 -> {
                        playVideo("splash3.mp4")
                        showStaticImage(R.mipmap.splash_cover_3)
                    }

                    3 -> {
                        playVideo("splash4.mp4")
                        showStaticImage(R.mipmap.splash_cover_3)
                    }

                    4 -> {
                        showDefaultSplash()
                    }

                    5 -> {
                        findViewById<ImageView>(R.id.splash_image).setImageResource(R.mipmap.splash_style_1)
                    }

                    6 -> {
                        findViewById<ImageView>(R.id.splash_image).setImageResource(R.mipmap.splash_style_2)
                    }

                    7 -> {
                        findViewById<ImageView>(R.id.splash_image).setImageResource(R.mipmap.splash_style_3)
                    }

                    8 -> {
                        showSplashStyle(1)
                    }

                    9 -> {
                        showSplashStyle(2)
                    }

                    10 -> {
                        showSplashStyle(3)
                    }

                    11 -> {
                        findViewById<ImageView>(R.id.splash_image).setImageResource(R.mipmap.splash_style_4)
                    }

                    12 -> {
                        findViewById<ConstraintLayout>(R.id.splash_alt_layout).setVisibility(VISIBLE)
                        findViewById<ImageView>(R.id.splash_alt_image).setImageResource(R.mipmap.splash_alt)
                    }

                    13 -> {
                        findViewById<ImageView>(R.id.splash_image).setImageResource(R.mipmap.splash_style_5)
                    }

                    14 -> {
                        findViewById<ImageView>(R.id.splash_image).setImageResource(R.mipmap.splash_style_6)
                    }

                    else -> {
                        // No style matched: fall back to matching the product type against the start tags
                        val productTag = session.onlineConfig.product_type
                        if (TextChecks.isNotEmpty(productTag)) {
                            // Tag order does not follow style order: the third tag gives
                            // showSplashStyle(1) and the fourth gives splash_style_3, and a
                            // product type matching no tag ends in the default splash.
                            val startTags = AppState.getInstance().getConfig().startTag
                            // Tags are tried in order and the first equal one wins. A tag missing
                            // from a shorter list matches nothing.
                            if (TextChecks.isEqual(startTags?.getOrNull(0), productTag)) {
                                findViewById<ImageView>(R.id.splash_image).setImageResource(R.mipmap.splash_style_1)
                            } else if (TextChecks.isEqual(startTags?.getOrNull(1), productTag)) {
                                findViewById<ImageView>(R.id.splash_image).setImageResource(R.mipmap.splash_style_2)
                            } else if (TextChecks.isEqual(startTags?.getOrNull(2), productTag)) {
                                showSplashStyle(1)
                            } else if (TextChecks.isEqual(startTags?.getOrNull(3), productTag)) {
                                findViewById<ImageView>(R.id.splash_image).setImageResource(R.mipmap.splash_style_3)
                            } else if (TextChecks.isEqual(startTags?.getOrNull(4), productTag)) {
                                findViewById<ImageView>(R.id.splash_image).setImageResource(R.mipmap.splash_style_4)
                            } else if (TextChecks.isEqual(startTags?.getOrNull(5), productTag)) {
                                findViewById<ConstraintLayout>(R.id.splash_alt_layout).setVisibility(VISIBLE)
                                findViewById<ImageView>(R.id.splash_alt_image).setImageResource(R.mipmap.splash_alt)
                            } else {
                                showDefaultSplash()
                            }
                        } else {
                            showDefaultSplash()
                        }
                    }
                }
            } else {
                showDefaultSplash()
            }
            // Whatever splash was chosen, the ad load starts two seconds later with
            // SplashAdShowListener; a video, if one was started, keeps playing in the meantime.
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
                this@WelcomeView.findViewById<AdSplash>(R.id.ad_splash).loadAd(SplashAdShowListener())
            }, 2000)
        }
    }

    // Told once per start, when the splash ad first reports an outcome.
    interface OnWelcomeListener {
        fun onComplete()
    }
}
