/*
 * TextureView that joins a MediaPlayer to its surface and keeps the picture at the video's aspect
 * ratio. The surface and the player can arrive in either order; whichever comes second hands the
 * Surface over. videoWidth and videoHeight are set from outside and take effect at the next
 * setZoomMode call or size change.
 */
package render

import android.content.Context
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.Surface
import android.view.TextureView

/**
 * The surface of VideoPlayer: hands its Surface to mediaPlayer and scales the picture to the
 * video's size. Zoom mode 0 fits the whole video in the view; any other mode fills the view and
 * crops.
 */
class VideoZoomView(context: Context) : TextureView(context), TextureView.SurfaceTextureListener {
    var surface: Surface? = null
    var videoWidth: Int = 0
    var videoHeight: Int = 0
    private var zoomMode = 0

    var mediaPlayer: MediaPlayer? = null
        set(value) {
            field = value
            surface?.let { value?.setSurface(it) }
        }

    init {
        surfaceTextureListener = this
    }

    fun setZoomMode(mode: Int) {
        zoomMode = mode
        applyZoom()
    }

    /** TextureView refuses null; null here only drops the reference, which release already did. */
    override fun setSurfaceTexture(surfaceTexture: SurfaceTexture?) {
        if (surfaceTexture != null) {
            super.setSurfaceTexture(surfaceTexture)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        applyZoom()
    }

    private fun applyZoom() {
        val viewWidth = width.toFloat()
        val viewHeight = height.toFloat()
        // Nothing is applied until both the view and the video have a size.
        if (viewWidth <= 0 || viewHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) return
        // The texture is stretched to the view; scale it back to the video's aspect ratio.
        val fitWidth = viewWidth / videoWidth
        val fitHeight = viewHeight / videoHeight
        // Example: a 1080x1920 view with 1920x1080 video gives fitWidth 0.5625 and fitHeight about
        // 1.78. Fit picks 0.5625, giving scale (1, about 0.32) with bars above and below. Fill
        // picks 1.78, giving (about 3.16, 1) and cropping the sides.
        val scale = if (zoomMode == 0) minOf(fitWidth, fitHeight) else maxOf(fitWidth, fitHeight)
        val matrix = Matrix()
        // The pivot at the view's centre keeps the picture centred.
        matrix.setScale(
            videoWidth * scale / viewWidth,
            videoHeight * scale / viewHeight,
            viewWidth / 2,
            viewHeight / 2
        )
        setTransform(matrix)
    }

    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        surface = Surface(texture)
        mediaPlayer?.setSurface(surface)
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {
        applyZoom()
    }

    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        // The player is detached before the surface is released, so it never draws into a released
        // surface.
        mediaPlayer?.setSurface(null)
        surface?.release()
        surface = null
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
}
