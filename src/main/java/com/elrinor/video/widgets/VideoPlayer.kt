/*
 * Wraps a MediaPlayer that renders into a VideoZoomView, added as a full-size child. Callers store
 * a source and loop and mute settings first. preparePlayer then tears down any previous player,
 * builds a new one with those settings, applies the source and prepares it asynchronously, and
 * onPrepared marks it prepared and starts it. releaseResources detaches the view and its surfaces,
 * drops the listeners and releases the old MediaPlayer on a new thread. So play and start rebuild
 * from scratch each time, while pause and resume act on the current player.
 */
package com.elrinor.video.widgets

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import render.VideoZoomView

class VideoPlayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), MediaPlayer.OnBufferingUpdateListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
    MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener,
    MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener {

    var mediaPlayer: MediaPlayer? = null
    var textureView: VideoZoomView? = null

    var looping: Boolean = false
    var muted: Boolean = false
    /**
     * Stored sources outlive each player; getDataSource prefers uri when both are set, so after
     * setDataSource(uri) and setDataSource(fd) the uri is the one played.
     */
    var assetDescriptor: AssetFileDescriptor? = null
    var uri: Uri? = null
    // True from onPrepared until the player is released: only then may it be started again.
    var prepared: Boolean = false

    fun preparePlayer() {
        releaseResources()
        // Without a stored source it stops here, after the old player has already been released.
        val dataSource: Any? = getDataSource() ?: return

        mediaPlayer = MediaPlayer().apply {
            setOnPreparedListener(this@VideoPlayer)
            setOnBufferingUpdateListener(this@VideoPlayer)
            setOnSeekCompleteListener(this@VideoPlayer)
            setOnVideoSizeChangedListener(this@VideoPlayer)
            setOnInfoListener(this@VideoPlayer)
            setOnCompletionListener(this@VideoPlayer)
            setOnErrorListener(this@VideoPlayer)
            // Loop and volume come from the stored fields, so settings made before this call take
            // effect; muted gives 0f on both channels.
            isLooping = looping
            setVolume(
                if (muted) 0f else 1f,
                if (muted) 0f else 1f
            )
        }

        textureView = VideoZoomView(context).apply {
            setZoomMode(0)
        }

        addView(textureView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        textureView?.mediaPlayer = mediaPlayer

        // Calling the public setter again now reaches the new player; if that throws, the player
        // is released and the prepareAsync below is skipped because mediaPlayer is null.
        when (dataSource) {
            is Uri -> setDataSource(dataSource)
            is AssetFileDescriptor -> setDataSource(dataSource)
        }

        mediaPlayer?.prepareAsync()
    }

    private fun getDataSource(): Any? = when {
        uri != null -> uri
        assetDescriptor != null -> assetDescriptor
        else -> null
    }

    /**
     * Position and duration both read 0 when no player exists.
     */
    fun getCurrentPosition(): Long =
        mediaPlayer?.currentPosition?.toLong() ?: 0L

    val duration: Long get() =
        mediaPlayer?.duration?.toLong() ?: 0L

    override fun onBufferingUpdate(
        mp: MediaPlayer,
        percent: Int
    ) {

    }

    override fun onCompletion(
        mp: MediaPlayer
    ) {
    }

    override fun onError(
        mp: MediaPlayer,
        what: Int,
        extra: Int
    ): Boolean =
        false

    override fun onInfo(
        mp: MediaPlayer,
        what: Int,
        extra: Int
    ): Boolean =
        false

    override fun onPrepared(
        mp: MediaPlayer
    ) {
        // A callback that arrives after release finds mediaPlayer null, so it neither sets the
        // flag nor starts anything.
        if (mediaPlayer != null) {
            prepared = true
            mp.start()
        }
    }

    override fun onSeekComplete(
        mp: MediaPlayer
    ) {
    }

    override fun onVideoSizeChanged(
        mp: MediaPlayer,
        width: Int,
        height: Int
    ) {
        textureView?.apply {
            videoWidth = width
            videoHeight = height

            setZoomMode(0)
        }
    }

    fun setLoop(loop: Boolean) {
        // Stored for the next player and, when one exists, also applied to it.
        looping = loop
        mediaPlayer?.apply {
            try {
                isLooping = loop
            } catch (e: RuntimeException) {
                e.message
            }
        }
    }

    fun setSoundMute(mute: Boolean) {
        muted = mute
        mediaPlayer?.setVolume(
            if (mute) 0f else 1f,
            if (mute) 0f else 1f
        )
    }

    /**
     * Stored even when no player exists yet, for use by the next preparePlayer. A source that the
     * current player refuses releases it, so that nothing is prepared.
     */
    fun setDataSource(dataSource: AssetFileDescriptor) {
        assetDescriptor = dataSource
        mediaPlayer?.apply {
            try {
                setDataSource(dataSource)
            } catch (e: Throwable) {
                releaseResources()
            }
        }
    }

    fun setDataSource(uri: Uri) {
        this.uri = uri
        mediaPlayer?.apply {
            try {
                setDataSource(context, uri)
            } catch (e: Throwable) {
                releaseResources()
            }
        }
    }

    fun releaseResources() {
        // Inside this block the receiver is the zoom view, so the finally clause clears its
        // surface fields and its own mediaPlayer reference, not this class's player.
        textureView?.run {
            try {
                surfaceTexture?.release()
                surface?.release()
            } catch (e: Throwable) {
                e.message
            } finally {
                surfaceTexture = null
                surface = null
                mediaPlayer = null
            }

            parent?.let {
                if (it is ViewGroup) {
                    try {
                        it.removeView(this)
                    } catch (e: Throwable) {
                        e.message
                    }
                }
            }
            textureView = null
        }

        // Listeners and outputs are detached and prepared is reset before the release, so no late
        // callback reaches this view; the release itself runs on a new thread.
        mediaPlayer?.run {
            setOnErrorListener(null)
            setOnCompletionListener(null)
            setOnInfoListener(null)
            setOnBufferingUpdateListener(null)
            setOnPreparedListener(null)
            setOnVideoSizeChangedListener(null)
            setSurface(null)
            setDisplay(null)
            mediaPlayer = null
            prepared = false
            Thread { releaseMediaPlayer(this) }.start()
        }
    }

    /** Prepares the stored source and plays it once prepared. */
    fun play() = preparePlayer()

    fun start() = preparePlayer()

    fun pause() {
        mediaPlayer?.pause()
    }

    fun resume() {
        mediaPlayer?.start()
    }

    fun release() = releaseResources()

    companion object {
        private fun releaseMediaPlayer(mp: MediaPlayer) {
            try {
                // Any error from release is caught and ignored.
                mp.release()
            } catch (e: Throwable) {
                e.message
            }
        }
    }
}
