/*
 * Shows a full-screen ad: it picks a style from the intent or at random, loads that style's
 * AdData, builds the matching ad view and, when the data has a video URL, feeds a VideoPlayer from
 * the web or from app assets. The ad registry is told of the show at creation, of the reward 2000
 * ms later and of the close on each finish(), which also drops the pending reward. The back key
 * does nothing, so the ad view's close listener is the exit shown here. onPause and onResume pause
 * and restart the player, and onDestroy stops the ad view's countdown and releases the player.
 */
package com.elrinor.video.activity

import android.app.Activity
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import app.ad.view.ImageAdView
import app.ad.view.SkippableVideoAdView
import app.ad.view.VideoAdView
import app.ads.loader.AdStyleLoader
import app.ads.model.AdData
import app.ads.view.AbstractAdView
import com.elrinor.video.R
import com.elrinor.video.widgets.VideoPlayer
import registry.AdRegistry
import kotlin.random.Random

class VideoActivity : Activity() {

    var adView: AbstractAdView? = null
    var videoPlayer: VideoPlayer? = null
    private val rewardHandler = Handler(Looper.getMainLooper())

    // 默认空配置，避免 null 检查
    var videoConfig: AdData = AdData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        setupEdgeToEdge()

        videoPlayer = findViewById(R.id.video_player)
        val adContainer = findViewById<FrameLayout>(R.id.ad_container)

        // An extra of 0 or less, including a missing one, picks a style from 1 to 3 at random; for
        // example, style=2 is used as given.
        val intentStyleType = intent.getIntExtra("style", 0)
        val style = if (intentStyleType <= 0) {
            (1..3).random(Random)
        } else intentStyleType
        videoConfig = AdStyleLoader.loadStyle(this, style)

        // The view class follows styleType from the loaded config, not the requested number
        // directly; see createAdView.
        adView = createAdView(videoConfig.styleType).apply {
            onCloseListener = { finish() }
            adContainer.addView(this)
        }

        // With a URL, the ad view is bound to the player and playback is set up; without one, the
        // player is hidden and the view binds with no player.
        if (videoConfig.videoUrl.isNotEmpty()) {
            adView?.bind(videoConfig, videoPlayer)
            initVideoPlayer()
        } else {
            adView?.bind(videoConfig, null)
            videoPlayer?.visibility = View.GONE
        }

        AdRegistry.current().onAdShow()

        // The reward is reported 2000 ms after creation, unless the ad has closed by then.
        rewardHandler.postDelayed({
            AdRegistry.current().onAdReward()
        }, 2000)
    }

    override fun onDestroy() {
        super.onDestroy()
        adView?.let {
            // Clears every pending countdown callback and flags the countdown as stopped, so none
            // fires after the activity is gone.
            it.countdownHandler.removeCallbacksAndMessages(null)
            it.countdownRunning = false
            it.countdownHandler.removeCallbacks(it.countdownRunnable)
        }
        videoPlayer?.let {
            it.releaseResources()
            // Clearing the stored source and flags leaves the player with nothing to prepare if
            // preparePlayer is called again.
            it.uri = null
            it.assetDescriptor = null
            it.looping = false
            it.muted = false
        }
    }

    override fun onPause() {
        super.onPause()
        videoPlayer?.mediaPlayer?.pause()
    }

    override fun onResume() {
        super.onResume()
        setupEdgeToEdge()
        // A player still preparing starts itself in onPrepared.
        if (videoPlayer?.prepared == true) videoPlayer?.mediaPlayer?.start()
    }

    /**
     * Runs after super.finish(), once per call, including calls from the close listener. A
     * reward still pending is dropped.
     */
    override fun finish() {
        super.finish()
        rewardHandler.removeCallbacksAndMessages(null)
        AdRegistry.current().onAdClose()
    }

    override fun onBackPressed() {

    }

    /**
     * Lays content out behind a transparent status bar; onResume reapplies this.
     */
    private fun setupEdgeToEdge() {
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    /**
     * Types 1, 2 and 3 map to the image, video and skippable video views; any other value, such as
     * 0 or 7, falls back to the image view.
     */
    private fun createAdView(styleType: Int): AbstractAdView = when (styleType) {
        1 -> ImageAdView(this)
        2 -> VideoAdView(this)
        3 -> SkippableVideoAdView(this)
        else -> ImageAdView(this)
    }

    private fun initVideoPlayer() {
        videoPlayer?.let { player ->
            if (videoConfig.videoUrl.isNotEmpty()) {
                val videoUrl = videoConfig.videoUrl
                if (videoUrl.startsWith("http://", true) ||
                    videoUrl.startsWith("https://", true)
                ) {
                    val uri = Uri.parse(videoUrl)
                    player.setDataSource(uri)
                } else {
                    try {
                        val assetDescriptor = assets.openFd(videoConfig.videoUrl)
                        player.setDataSource(assetDescriptor)
                    } catch (e: Exception) {
                        e.message
                    }
                }
                // Loop and source are stored before preparePlayer, which creates the MediaPlayer
                // and applies them.
                player.setLoop(true)
                player.preparePlayer()
            }
        }
    }
}
