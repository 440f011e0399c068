package app.util

import Z1.I_2
import Z1.V_2
import android.content.Context
import android.net.Uri
import android.widget.ImageView
import app.session.AppState
import callback.DataCallback
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import C.j_2
import J.G_2
import J.m_2
import R.h_2

/**
 * 图片加载工具类（基于 Glide）
 */
object ImageLoader {
    /** 使用Glide预加载图片，不显示在UI中 */
    fun prefetch(context: Context, url: String?, callback: DataCallback?) {
        // The future.get() below blocks until the image is downloaded, so this body must run off
        // the main thread. Only the callback is switched back to the main thread.
        I_2.a(V_2.b()).launch {
            var resultFile: Any? = null
            try {
                val future = com.bumptech.glide.c_2.u(context).d().E0(resolveImageUri(url)).H0()
                resultFile = future.get()
            } catch (e: Exception) { e.printStackTrace() }
            // 在主线程中回调
            withContext(V_2.c()) {
                // A null result covers both a thrown exception and a load that produced nothing.
                // onError always receives code 0.
                if (resultFile != null) {
                    callback?.onSuccess(resultFile)
                } else {
                    callback?.onError(0, "error")
                }
            }
        }
    }

    /** 加载图片 - CenterCrop 模式（裁剪填充） */
    fun loadCenterCrop(imageView: ImageView, url: String?, placeholderRes: Int = 0) {
        val options = h_2.r0(m_2())
        options.l(j_2.a)
            .l0(false)
            .c0(placeholderRes)
            .n(placeholderRes)
        // Errors thrown while starting the load are swallowed, so the view keeps whatever it
        // showed before.
        try {
            // Unlike the other loaders, this one goes through buildImageUri. The url is therefore
            // always rewritten through imagePath1, even when it is empty or the app is online.
            com.bumptech.glide.c_2.u(imageView.getContext())
                .q(buildImageUri(url))
                .b(options)
                .C0(imageView)
        } catch (e: Exception) {
            // ignore
        }
    }

    /** 加载图片 - CenterInside 模式（缩放适应） */
    fun loadCenterInside(imageView: ImageView, url: String?, placeholderRes: Int = 0) {
        val options = h_2.s0()
        options.l(j_2.a)
            .l0(false)
            .c0(placeholderRes)
            .n(placeholderRes)
        try {
            com.bumptech.glide.c_2.u(imageView.getContext())
                .q(resolveImageUri(url))
                .b(options)
                .C0(imageView)
        } catch (e: Exception) {
            // ignore
        }
    }

    /** 加载图片 - 圆角模式，默认圆角 6dp */
    fun loadRounded(imageView: ImageView, url: String?, radius: Int = DisplayUtil.dp2px(6f), placeholderRes: Int = 0) {
        val options = h_2.r0(G_2(radius))
        options.l(j_2.a)
            .l0(false)
            .c0(placeholderRes)
            .n(placeholderRes)
        try {
            com.bumptech.glide.c_2.u(imageView.getContext())
                .q(resolveImageUri(url))
                .b(options)
                .C0(imageView)
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * 解析图片地址：满足条件时直接返回原地址，否则按 imagePath1 拼接为 Uri
     */
    fun resolveImageUri(url: String?, host: String? = "images"): Any? {
        // A null or empty url is returned unchanged and never formatted.
        if (TextChecks.isEmpty(url)) {
            return url
        }

        val appState = AppState.Companion.getInstance()
        // When online, the original url is used as given.
        if (appState.isOnline()) {
            return url
        }

        // Example for the regex: "photo.JPG?v=2" becomes "photo.webp", and "photo.gif" is left
        // unchanged.
        if (appState.isReady()) {
            // 将文件名中的 jpg/jpeg/png 后缀替换为 webp
            val webpFile = TextHelper.getFileName(url).replace("(?i)\\.(jpg|jpeg|png)(\\?.*)?$".toRegex(), ".webp")
            // imagePath1 must not be null here, or the !! throws. The format receives host first
            // and then the file name.
            return Uri.parse(String.format(appState.appJson.imagePath1!!, host, webpFile))
        }

        // When neither online nor ready, the file name keeps its original extension.
        return Uri.parse(String.format(appState.appJson.imagePath1!!, host, TextHelper.getFileName(url)))
    }

    /** 构建图片 Uri */
    fun buildImageUri(url: String?, host: String? = "images"): Any {
        val appState = AppState.Companion.getInstance()
        // There is no empty-url or online check here. Every url is mapped through imagePath1.
        if (appState.isReady()) {
            // 将文件名中的 jpg/jpeg/png 后缀替换为 webp
            val webpFile = TextHelper.getFileName(url).replace("(?i)\\.(jpg|jpeg|png)(\\?.*)?$".toRegex(), ".webp")
            return Uri.parse(String.format(appState.appJson.imagePath1!!, host, webpFile))
        }
        return Uri.parse(String.format(appState.appJson.imagePath1!!, host, TextHelper.getFileName(url)))
    }
}
