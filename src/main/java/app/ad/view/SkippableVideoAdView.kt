/*
 * Renders a skippable video ad whose skip label acts as the close control and whose mute button
 * toggles the inherited videoPlayer's sound. initViews binds the views and stores the cover,
 * download button and progress bar in inherited fields. prepareContent then fills the text and
 * starts an icon load, so it relies on initViews having run first. The countdown and close-button
 * overrides build on the base behaviour: one writes a reward countdown label, and the other hides
 * that label once the close button is shown.
 */
package app.ad.view

import app.ads.view.AbstractAdView
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elrinor.video.R
import app.ads.loader.ImageLoader

class SkippableVideoAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractAdView(context, attrs, defStyleAttr) {

    private lateinit var bottomInfoText: TextView
    private lateinit var iconImage: ImageView
    private lateinit var titleText: TextView
    private lateinit var descText: TextView
    private lateinit var skipCountdown: TextView
    private lateinit var videoMute: ImageView

    /**
     * Starts false to match the sound-on icon set in initViews; only onMuteClicked changes it.
     */
    private var soundMuted = false

    override fun getLayoutId(): Int = R.layout.layout_skippable_video_ad

    override fun initViews() {
        coverImage = findViewById(R.id.cover_image)
        downloadButton = findViewById(R.id.download_button)
        progressBar = findViewById(R.id.progress_bar)

        // The skip label is the close control wired here; taps pass the countdown gate first.
        findViewById<TextView>(R.id.skip_text).setOnClickListener {
            onCloseClicked(it)
        }

        bottomInfoText = findViewById(R.id.bottom_info_text)
        iconImage = findViewById(R.id.icon_image)
        titleText = findViewById(R.id.video_title_text)
        descText = findViewById(R.id.desc_text)
        skipCountdown = findViewById(R.id.skip_countdown)

        videoMute = findViewById(R.id.video_mute)
        videoMute.setImageResource(R.mipmap.ic_sound_on)
        videoMute.setOnClickListener {
            onMuteClicked(it)
        }

        val statusBar = findViewById<View>(R.id.status_bar_space)
        val lp = statusBar.layoutParams
        lp.height = getStatusBarHeight()
    }

    override fun showCloseButton() {
        super.showCloseButton()
        // Both the label and its container are hidden, so neither the text nor the box around it
        // stays visible.
        skipCountdown.visibility = View.GONE
        findViewById<View>(R.id.skip_countdown_container).visibility = View.GONE
    }

    override fun updateCountdownText() {
        super.updateCountdownText()
        // Runs after the base update; with zeroRewardRemaining at 5, the label reads 5秒后可领取奖励.
        skipCountdown.text = "${zeroRewardRemaining}秒后可领取奖励"
    }

    override fun prepareContent() {
        bottomInfoText.text = adData.bottomInfo
        titleText.text = adData.title
        descText.text = adData.description
        downloadButton?.text = adData.buttonText

        // An empty iconUrl skips the load, and showIcon ignores a null bitmap, so in both cases
        // the icon keeps its layout image.
        if (adData.iconUrl.isNotEmpty()) {
            ImageLoader.loadAsync(adData.iconUrl, context) { showIcon(it) }
        }
    }

    private fun showIcon(bitmap: Bitmap?) {
        bitmap?.let { iconImage.setImageBitmap(it) }
    }

    private fun onCloseClicked(view: View) {
        onCloseClick(view)
    }

    private fun onMuteClicked(view: View) {
        // The flag and the icon flip even when videoPlayer is null, so the icon always follows
        // soundMuted; for example, the first tap sets it to true and shows ic_sound_off.
        soundMuted = !soundMuted
        videoPlayer?.setSoundMute(soundMuted)
        videoMute.setImageResource(if (soundMuted) R.mipmap.ic_sound_off else R.mipmap.ic_sound_on)
    }
}
