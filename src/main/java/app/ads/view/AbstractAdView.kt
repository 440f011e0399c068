/*
 * Base view for a full-screen ad: subclasses supply the layout and the views, and this class binds
 * an AdData, blurs a cover image, and drives the close, download and player timers on one
 * main-thread Handler. bind() must come after construction. It sets the data and player, wires
 * clicks, lets prepareContent() fill the views, then starts the reward countdown or shows the
 * close button at once. The three tickers receive this view, and detaching clears every pending
 * post. The countdownHandler, countdownRunning and countdownRunnable aliases expose the same
 * handler, flag and ticker under other names.
 */
package app.ads.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.ads.loader.ImageLoader
import app.ads.manager.AdManager
import app.ads.model.AdData
import app.progress.DownloadProgressTicker
import app.progress.PlaybackProgressTicker
import app.progress.RewardCountdownTicker
import com.elrinor.video.widgets.VideoPlayer

abstract class AbstractAdView(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int
) : FrameLayout(context, attrs, defStyle) {

    // --- Views ---
    var coverImage: ImageView? = null
    /**
     * Any tap on it reaches onCloseListener only after zeroRewardFinished is true.
     */
    var closeButton: View? = null
    @JvmField var downloadButton: TextView? = null
    var countdownText: TextView? = null
    @JvmField var progressBar: ProgressBar? = null

    // --- State ---
    var adData: AdData = AdData()
    /**
     * Called only from onCloseClick, and only once the reward countdown has ended.
     */
    var onCloseListener: (() -> Unit)? = null

    /**
     * Every ticker is posted here. Because this Handler belongs to this view, onDetachedFromWindow
     * removes only this view's pending posts.
     */
    val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Set in onDownloadClick so that repeated taps start one download, not several.
     */
    var downloading: Boolean = false
    var downloadProgress: Int = 0
    @JvmField var videoPlayer: VideoPlayer? = null

    // Zero-reward state
    var zeroRewardRemaining: Int = 0
    /**
     * Becomes true only in showCloseButton, and gates onCloseClick.
     */
    var zeroRewardFinished: Boolean = false

    /**
     * Keeps bind() from posting playerTicker a second time while it is already scheduled. It is
     * reset on detach.
     */
    @JvmField var playerTracked: Boolean = false

    // --- Runnables ---
    private val zeroRewardTicker = RewardCountdownTicker(this)

    private val downloadTicker = DownloadProgressTicker(this)

    private val playerTicker = PlaybackProgressTicker(this)

    // The names under which VideoActivity stops the tickers: the handler they run on, the flag
    // that keeps the player ticker going, and the reward countdown.
    val countdownHandler: Handler get() = mainHandler
    /**
     * Reads and writes playerTracked directly, so clearing it has the same effect as clearing that
     * field.
     */
    var countdownRunning: Boolean
        get() = playerTracked
        set(value) {
            playerTracked = value
        }
    val countdownRunnable: Runnable get() = zeroRewardTicker

    // --- Init ---
    init {
        // These fields are all declared above this init block, so their null initializers have
        // already run and the assignments made in initViews() are not overwritten. Both abstract
        // calls run inside the constructor, before any subclass property is initialized, so
        // overrides must not read subclass fields.
        val inflater = LayoutInflater.from(context)
        addView(
            inflater.inflate(getLayoutId(), null),
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
        )
        initViews()
    }

    protected abstract fun getLayoutId(): Int
    protected abstract fun initViews()
    protected abstract fun prepareContent()

    // Stack blur with radius 25, applied three times, then shown as the cover image
    fun blurBitmap(bitmap: Bitmap?) {
        // With a null bitmap the cover image keeps whatever it showed before.
        if (bitmap == null) return

        var src: Bitmap = bitmap
        for (iteration in 0..2) {
            // A mutable input bitmap is blurred in place. An immutable one is copied once, and the
            // later passes then reuse that mutable copy.
            if (!src.isMutable) {
                val config: Bitmap.Config = src.config ?: Bitmap.Config.ARGB_8888
                src = src.copy(config, true)!!
            }
            val w: Int = src.width
            val h: Int = src.height
            val size: Int = w * h
            val pixels: IntArray = IntArray(size)
            src.getPixels(pixels, 0, w, 0, 0, w, h)
            val radius: Int = 25
            val lastColumn: Int = w - 1
            val lastRow: Int = h - 1
            val r: IntArray = IntArray(size)
            val g: IntArray = IntArray(size)
            val b: IntArray = IntArray(size)
            val div: Int = radius + radius + 1
            // Edge-clamped source offsets are filled on the first row (y == 0) and first column
            // (column == 0), then reused.
            val clampIndex: IntArray = IntArray(Math.max(w, h))
            // The weights 26 - |x| for x = -25..25 add up to 676, so divSumLookup[sum] is sum /
            // 676, the weighted mean. The largest possible sum is 255 * 676 = 172380, which fits
            // within the 173056 entries.
            val divSumLookup: IntArray = IntArray(173056)
            var i: Int = 0
            while (i < 173056) {
                divSumLookup[i] = i / 676
                i++
            }
            // Ring buffer of div = 51 RGB slots that holds the pixels currently in the kernel.
            val window: Array<IntArray> = Array(div) { IntArray(3) }
            var index: Int = 0
            var rowStart: Int = 0
            var y: Int = 0
            while (y < h) {
                var sumR: Int = 0
                var sumG: Int = 0
                var sumB: Int = 0
                // s1* sums the pixels to the right of the centre (x > 0), and s2* sums the centre
                // and the pixels to its left. The weighted sum sum* changes by these two per step
                // instead of being recomputed.
                var s1Red: Int = 0
                var s1Green: Int = 0
                var s1Blue: Int = 0
                var s2Red: Int = 0
                var s2Green: Int = 0
                var s2Blue: Int = 0
                var x: Int = -radius
                while (x <= radius) {
                    // Columns before the left edge repeat pixel 0 and columns past the right edge
                    // repeat the last one, so a 10-wide row reads column 9 for x = 10..25.
                    val xi: Int = Math.min(lastColumn, Math.max(x, 0))
                    val color: Int = pixels[index + xi]
                    val slot: IntArray = window[x + radius]
                    slot[0] = (color and 0xff0000) shr 16
                    slot[1] = (color and 0xff00) shr 8
                    slot[2] = color and 0xff
                    val weight: Int = (radius + 1) - Math.abs(x)
                    sumR += slot[0] * weight
                    sumG += slot[1] * weight
                    sumB += slot[2] * weight
                    if (x > 0) {
                        s1Red += slot[0]
                        s1Green += slot[1]
                        s1Blue += slot[2]
                    } else {
                        s2Red += slot[0]
                        s2Green += slot[1]
                        s2Blue += slot[2]
                    }
                    x++
                }
                // Starts at slot 25, which holds the centre pixel x = 0.
                var stackPointer: Int = radius
                for (column in 0 until w) {
                    r[index] = divSumLookup[sumR]
                    g[index] = divSumLookup[sumG]
                    b[index] = divSumLookup[sumB]
                    // Sliding one pixel right lowers each left-or-centre weight by one, so the s2
                    // total comes off sum.
                    sumR -= s2Red
                    sumG -= s2Green
                    sumB -= s2Blue
                    // This gives the slot of the leftmost pixel. With stackPointer 25 it is (25 -
                    // 25 + 51) % 51 = 0, the slot filled for x = -25, which is then overwritten by
                    // the pixel entering on the right.
                    val stackStart: Int = stackPointer - radius + div
                    val oldest: IntArray = window[stackStart % div]
                    s2Red -= oldest[0]
                    s2Green -= oldest[1]
                    s2Blue -= oldest[2]
                    if (y == 0) {
                        // For example, with w = 100 and column 80 this is min(106, 99) = 99, so
                        // the incoming pixel is clamped to the right edge.
                        clampIndex[column] = Math.min(column + radius + 1, lastColumn)
                    }
                    val nextColor: Int = pixels[clampIndex[column] + rowStart]
                    oldest[0] = (nextColor and 0xff0000) shr 16
                    oldest[1] = (nextColor and 0xff00) shr 8
                    oldest[2] = nextColor and 0xff
                    s1Red += oldest[0]
                    s1Green += oldest[1]
                    s1Blue += oldest[2]
                    // Each right-side weight rises by one, so the s1 total, now including the new
                    // pixel, is added.
                    sumR += s1Red
                    sumG += s1Green
                    sumB += s1Blue
                    // The slot after the old centre becomes the new centre, so its colour moves
                    // from the right-side sum to the left-and-centre sum.
                    stackPointer = (stackPointer + 1) % div
                    val center: IntArray = window[stackPointer % div]
                    s2Red += center[0]
                    s2Green += center[1]
                    s2Blue += center[2]
                    s1Red -= center[0]
                    s1Green -= center[1]
                    s1Blue -= center[2]
                    index++
                }
                rowStart += w
                y++
            }
            var column: Int = 0
            while (column < w) {
                // Starts 25 rows above the top, and Math.max clamps those rows to row 0.
                var rowOffset: Int = -radius * w
                var sumR: Int = 0
                var sumG: Int = 0
                var sumB: Int = 0
                var s1Red: Int = 0
                var s1Green: Int = 0
                var s1Blue: Int = 0
                var s2Red: Int = 0
                var s2Green: Int = 0
                var s2Blue: Int = 0
                var dy: Int = -radius
                while (dy <= radius) {
                    // Rows above the top edge repeat this column's top pixel.
                    val position: Int = Math.max(0, rowOffset) + column
                    val slot: IntArray = window[dy + radius]
                    slot[0] = r[position]
                    slot[1] = g[position]
                    slot[2] = b[position]
                    val weight: Int = (radius + 1) - Math.abs(dy)
                    sumR += r[position] * weight
                    sumG += g[position] * weight
                    sumB += b[position] * weight
                    if (dy > 0) {
                        s1Red += slot[0]
                        s1Green += slot[1]
                        s1Blue += slot[2]
                    } else {
                        s2Red += slot[0]
                        s2Green += slot[1]
                        s2Blue += slot[2]
                    }
                    // Once dy reaches the last row the offset stops growing, so taps past the
                    // bottom edge repeat the last row.
                    if (dy < lastRow) {
                        rowOffset += w
                    }
                    dy++
                }
                index = column
                var stackPointer: Int = radius
                for (row in 0 until h) {
                    // The vertical pass writes final ARGB values with alpha forced to 0xff, so the
                    // blurred result is fully opaque.
                    pixels[index] =
                        (divSumLookup[sumR] shl 16) or 0xff000000.toInt() or (divSumLookup[sumG] shl 8) or divSumLookup[sumB]
                    sumR -= s2Red
                    sumG -= s2Green
                    sumB -= s2Blue
                    val stackStart: Int = stackPointer - radius + div
                    val oldest: IntArray = window[stackStart % div]
                    s2Red -= oldest[0]
                    s2Green -= oldest[1]
                    s2Blue -= oldest[2]
                    if (column == 0) {
                        // Stores a row offset, already multiplied by w, clamped to the bottom row,
                        // and reused for every later column.
                        clampIndex[row] = Math.min(row + radius + 1, lastRow) * w
                    }
                    val nextPosition: Int = column + clampIndex[row]
                    oldest[0] = r[nextPosition]
                    oldest[1] = g[nextPosition]
                    oldest[2] = b[nextPosition]
                    s1Red += oldest[0]
                    s1Green += oldest[1]
                    s1Blue += oldest[2]
                    sumR += s1Red
                    sumG += s1Green
                    sumB += s1Blue
                    stackPointer = (stackPointer + 1) % div
                    val center: IntArray = window[stackPointer]
                    s2Red += center[0]
                    s2Green += center[1]
                    s2Blue += center[2]
                    s1Red -= center[0]
                    s1Green -= center[1]
                    s1Blue -= center[2]
                    // Steps down one row in the same column.
                    index += w
                }
                column++
            }
            // Each pass writes back into src, so the next pass blurs the already blurred pixels.
            src.setPixels(pixels, 0, w, 0, 0, w, h)
        }
        coverImage?.setImageDrawable(BitmapDrawable(context.resources, src))
    }

    fun bind(data: AdData, player: VideoPlayer?) {
        // Calls player?.duration and discards the result.
        adData = data
        videoPlayer = player
        player?.duration

        setClickListeners()

        // Video ads hide the cover and leave the view transparent. Other ads show the cover on
        // translucent black, blurred from adData.icon when it is non-empty.
        if (adData.videoUrl.isNotEmpty()) {
            coverImage?.visibility = View.GONE
            setBackgroundColor(Color.TRANSPARENT)
        } else {
            coverImage?.visibility = View.VISIBLE
            setBackgroundColor(0xCC000000.toInt())
            if (adData.icon.isNotEmpty()) {
                loadCover(adData.icon)
            }
        }

        // Runs after the visibility setup and before the countdown, so subclasses see adData and
        // the player already set.
        prepareContent()

        // Zero-reward setup
        zeroRewardRemaining = adData.zeroRewardSeconds
        // For example, with zeroRewardSeconds 5 the close button stays invisible, the text shows
        // 5, and the ticker is first posted one second later. With 0 or a negative value the close
        // button appears at once.
        if (zeroRewardRemaining > 0) {
            closeButton?.visibility = View.INVISIBLE
            updateCountdownText()
            mainHandler.postDelayed(zeroRewardTicker, 1000L)
        } else {
            showCloseButton()
        }

        // Track player
        if (player != null && !playerTracked) {
            // Set before posting, so a second bind() call while the ticker is active does not
            // schedule it twice.
            playerTracked = true
            mainHandler.post(playerTicker)
        }
    }

    fun loadCover(url: String) {
        // The callback passes the loaded bitmap, or null, straight to blurBitmap, which then sets
        // the cover.
        ImageLoader.loadAsync(
            url,
            context
        ) { bitmap: Bitmap? ->
            blurBitmap(bitmap)
        }
    }

    fun getStatusBarHeight(): Int {
        // getIdentifier returns 0 when the system dimension is missing, and this method then
        // reports 0.
        val resId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resId > 0) {
            resources.getDimensionPixelSize(resId)
        } else {
            0
        }
    }

    // --- Show close button ---
    open fun showCloseButton() {
        // This flag is what lets later close taps reach onCloseListener.
        zeroRewardFinished = true
        closeButton?.visibility = View.VISIBLE
        countdownText?.visibility = View.GONE
    }

    // --- Click listeners ---
    protected fun setClickListeners() {
        // Both listeners only forward to the handlers below. bind() calls this on each bind,
        // replacing any earlier listeners.
        closeButton?.setOnClickListener(OnClickListener { view -> onCloseClick(view) })
        downloadButton?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                onDownloadClick(v)
            }
        })
    }

    open fun updateCountdownText() {
        // Replaces every "{s}" in adData.countdownText with the remaining seconds, so a template
        // containing "{s}" with 3 seconds left shows 3 there.
        countdownText?.text = adData.countdownText.replace("{s}", zeroRewardRemaining.toString())
    }

    // --- Lifecycle ---
    final override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Removes every pending ticker post on this view's handler. Clearing playerTracked lets a
        // later bind() start the player ticker again.
        mainHandler.removeCallbacksAndMessages(null)
        playerTracked = false
        mainHandler.removeCallbacks(playerTicker)
    }

    // --- Click handlers ---
    protected fun onCloseClick(view: View) {
        // Close taps made before the countdown ends, or with no listener set, are ignored.
        if (zeroRewardFinished && onCloseListener != null) {
            onCloseListener!!()
        }
    }

    protected fun onDownloadClick(view: View) {
        // The click is reported on every tap, even while a download is already running.
        AdManager.instance.tracker().onAdClick()
        if (!downloading) {
            downloading = true
            // Progress restarts from 0 and the button stays disabled while downloadTicker runs on
            // the main handler.
            downloadProgress = 0
            downloadButton?.isEnabled = false
            mainHandler.post(downloadTicker)
        }
    }
}
