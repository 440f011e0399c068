/*
 * Renders an image-style ad. initViews binds the layout from getLayoutId and stores the cover,
 * countdown and download views in inherited fields. prepareContent then copies text from adData
 * into the views and starts an asynchronous icon load. initViews has to run before prepareContent,
 * because prepareContent writes to lateinit views that only initViews assigns.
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

class ImageAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractAdView(context, attrs, defStyleAttr) {

    private lateinit var iconImage: ImageView
    private lateinit var titleText: TextView
    private lateinit var subTitleText: TextView
    private lateinit var friendTagText: TextView
    private lateinit var playingTagText: TextView

    override fun getLayoutId(): Int = R.layout.layout_image_ad

    override fun initViews() {
        coverImage = findViewById(R.id.cover_image)
        countdownText = findViewById(R.id.countdown_text)
        downloadButton = findViewById(R.id.download_button)
        titleText = findViewById(R.id.title_text)
        subTitleText = findViewById(R.id.sub_title_text)
        iconImage = findViewById(R.id.icon_image)
        friendTagText = findViewById(R.id.friend_tag_text)
        playingTagText = findViewById(R.id.playing_tag_text)

        // The close control is not kept in a field. Each tap goes through the base class's
        // countdown gate to onCloseListener.
        findViewById<ImageView>(R.id.close_button).setOnClickListener {
            onCloseClicked(it)
        }

        // Sizes the top spacer to getStatusBarHeight by changing its existing layout params in
        // place.
        val statusBar = findViewById<View>(R.id.status_bar_space)
        val lp = statusBar.layoutParams
        lp.height = getStatusBarHeight()
    }

    override fun prepareContent() {
        titleText.text = adData.title
        subTitleText.text = adData.description
        friendTagText.text = adData.friendTag
        playingTagText.text = adData.playingTag
        // Safe call: the button text is set only when the inherited downloadButton is non-null.
        downloadButton?.text = adData.buttonText
        // An empty iconUrl skips the load, so the icon image keeps whatever the layout gives it.
        if (adData.iconUrl.isNotEmpty()) {
            ImageLoader.loadAsync(adData.iconUrl, context) { showIcon(it) }
        }
    }

    private fun showIcon(bitmap: Bitmap?) {
        // A null bitmap leaves the current icon untouched.
        bitmap?.let { iconImage.setImageBitmap(it) }
    }

    private fun onCloseClicked(view: View) {
        onCloseClick(view)
    }
}
