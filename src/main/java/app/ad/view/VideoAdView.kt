/*
 * Renders a full app-style video ad: banner, title, descriptions, a numeric rating with a
 * five-star row, developer, version, age rating and two buttons, plus a mute toggle for the
 * inherited videoPlayer. initViews binds every view and stores the cover, close button, countdown,
 * download button and progress bar in inherited fields. prepareContent needs those bindings; it
 * copies adData into the text views, starts an icon load and then redraws the stars from the
 * rating. soundMuted and the mute icon change together on each tap.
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

class VideoAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractAdView(context, attrs, defStyleAttr) {

    private lateinit var bannerText: TextView
    private lateinit var iconImage: ImageView
    private lateinit var titleText: TextView
    private lateinit var descText: TextView
    private lateinit var ratingText: TextView
    private lateinit var subDescText: TextView
    private lateinit var developerText: TextView
    private lateinit var versionText: TextView
    private lateinit var ageText: TextView
    private lateinit var bottomButtonText: TextView
    private lateinit var videoMute: ImageView

    private lateinit var star1: TextView
    private lateinit var star2: TextView
    private lateinit var star3: TextView
    private lateinit var star4: TextView
    private lateinit var star5: TextView

    private var soundMuted = false

    override fun getLayoutId(): Int = R.layout.layout_video_ad

    override fun initViews() {
        coverImage = findViewById(R.id.cover_image)
        closeButton = findViewById(R.id.close_button)
        countdownText = findViewById(R.id.countdown_text)
        downloadButton = findViewById(R.id.download_button)
        progressBar = findViewById(R.id.progress_bar)

        bannerText = findViewById(R.id.banner_text)
        titleText = findViewById(R.id.video_title_text)
        iconImage = findViewById(R.id.icon_image)
        descText = findViewById(R.id.desc_text)
        ratingText = findViewById(R.id.rating_text)
        subDescText = findViewById(R.id.sub_desc_text)
        developerText = findViewById(R.id.developer_text)
        versionText = findViewById(R.id.version_text)
        ageText = findViewById(R.id.age_text)
        bottomButtonText = findViewById(R.id.bottom_button_text)

        star1 = findViewById(R.id.star1)
        star2 = findViewById(R.id.star2)
        star3 = findViewById(R.id.star3)
        star4 = findViewById(R.id.star4)
        star5 = findViewById(R.id.star5)

        videoMute = findViewById(R.id.video_mute)
        videoMute.setImageResource(R.mipmap.ic_sound_on)
        videoMute.setOnClickListener {
            onMuteClicked(it)
        }

        val statusBar = findViewById<View>(R.id.status_bar_space)
        val lp = statusBar.layoutParams
        lp.height = getStatusBarHeight()
    }

    override fun prepareContent() {
        bannerText.text = adData.banner
        titleText.text = adData.title
        descText.text = adData.description
        // The rating is shown in its toString form, so this text keeps any fraction, while the
        // stars below reflect only the whole part.
        ratingText.text = adData.rating.toString()
        subDescText.text = adData.subDescription
        developerText.text = adData.developer
        // The version and age values get fixed Chinese prefixes meaning version and applicable
        // age.
        versionText.text = "版本 ${adData.version}"
        ageText.text = "适用年龄：${adData.ageRating}"
        bottomButtonText.text = adData.bottomButtonText
        downloadButton?.text = adData.buttonText

        // An empty iconUrl skips loading, and showIcon ignores a null bitmap, so in both cases the
        // icon keeps its layout image.
        if (adData.iconUrl.isNotEmpty()) {
            ImageLoader.loadAsync(adData.iconUrl, context) { showIcon(it) }
        }

        updateStars()
    }

    // One filled star per whole rating point
    private fun updateStars() {
        val stars = listOf(star1, star2, star3, star4, star5)
        // toInt drops any fraction: a rating of 3.7 gives 3, so indices 0 to 2 get an orange ★ and
        // indices 3 and 4 a grey ☆; a value of 5 or more fills all five, and 0 or less fills none.
        val filledStars = adData.rating.toInt()
        stars.forEachIndexed { index, star: TextView ->
            star.text = if (index < filledStars) "★" else "☆"
            // The color literals are opaque ARGB values too large for Int, hence toInt(); they
            // give orange for filled stars and light grey for empty ones.
            star.setTextColor(if (index < filledStars) 0xFFFFA500.toInt() else 0xFFCCCCCC.toInt())
        }
    }

    private fun showIcon(bitmap: Bitmap?) {
        bitmap?.let { iconImage.setImageBitmap(it) }
    }

    private fun onMuteClicked(view: View) {
        soundMuted = !soundMuted
        // A null videoPlayer skips the sound change, but the flag and the icon still flip.
        videoPlayer?.setSoundMute(soundMuted)
        videoMute.setImageResource(if (soundMuted) R.mipmap.ic_sound_off else R.mipmap.ic_sound_on)
    }
}
