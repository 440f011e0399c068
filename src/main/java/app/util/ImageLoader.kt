/*
 * Wraps Glide for the app's image loading. Three methods bind a URL into an ImageView, each with
 * its own fixed transform, disk caching of all variants, and the same resource as placeholder and
 * error image. Two methods fetch a Bitmap on an IO coroutine and hand the result back on the main
 * thread. Every path but loadAsync first passes the URL through resolveImageUri. That function
 * keeps the URL as is while AppState reports online; otherwise it builds a Uri from the imagePath1
 * template.
 */
package app.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import app.session.AppState
import callback.DataCallback
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

/**
 * 图片加载工具类（基于 Glide）
 */
object ImageLoader {
    /** 使用Glide预加载图片，不显示在UI中 */
    fun prefetch(context: Context, url: String?, callback: DataCallback<Bitmap>?) {
        // A new scope is created per call and not kept, so the job cannot be cancelled from here.
        // future.get() blocks this IO thread until Glide finishes.
        CoroutineScope(Dispatchers.IO).launch {
            var resultFile: Any? = null
            try {
                val future = Glide.with(context).asBitmap().load(resolveImageUri(url)).submit()
                resultFile = future.get()
            } catch (e: Exception) { e.printStackTrace() }
            // 在主线程中回调
            withContext(Dispatchers.Main) {
                // resultFile stays null when get() throws, so any load failure reaches the
                // callback as onError with code 0.
                if (resultFile != null) {
                    callback?.onSuccess(resultFile as Bitmap)
                } else {
                    callback?.onError(0, "error")
                }
            }
        }
    }

    /** 加载图片 - CenterCrop 模式（裁剪填充） */
    fun loadCenterCrop(imageView: ImageView, url: String?, placeholderRes: Int = 0) {
        val options = RequestOptions.bitmapTransform(CenterCrop())
        options.diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(false)
            .placeholder(placeholderRes)
            .error(placeholderRes)
        // Glide.with throws for an activity that is already destroyed. Such errors are swallowed,
        // so the view keeps whatever it showed before.
        try {
            Glide.with(imageView.getContext())
                .load(resolveImageUri(url))
                .apply(options)
                .into(imageView)
        } catch (e: Exception) {
            // ignore
        }
    }

    /** 加载图片 - CenterInside 模式（缩放适应） */
    fun loadCenterInside(imageView: ImageView, url: String?, placeholderRes: Int = 0) {
        val options = RequestOptions.centerInsideTransform()
        options.diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(false)
            .placeholder(placeholderRes)
            .error(placeholderRes)
        try {
            Glide.with(imageView.getContext())
                .load(resolveImageUri(url))
                .apply(options)
                .into(imageView)
        } catch (e: Exception) {
            // ignore
        }
    }

    /** 加载图片 - 圆角模式，默认圆角 6dp */
    fun loadRounded(imageView: ImageView, url: String?, radius: Int = DisplayUtil.dp2px(6f), placeholderRes: Int = 0) {
        val options = RequestOptions.bitmapTransform(RoundedCorners(radius))
        options.diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(false)
            .placeholder(placeholderRes)
            .error(placeholderRes)
        try {
            Glide.with(imageView.getContext())
                .load(resolveImageUri(url))
                .apply(options)
                .into(imageView)
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Loads the bitmap at url as given, off the main thread; onLoaded gets it, or null when the
     * load fails, on the main thread.
     */
    fun loadAsync(url: String?, context: Context, onLoaded: (Bitmap?) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val bitmap = try {
                // The url goes to Glide exactly as given, without resolveImageUri, so it is not
                // rewritten in offline mode.
                Glide.with(context).asBitmap().load(url).submit().get()
            } catch (e: Exception) {
                null
            }
            withContext(Dispatchers.Main) { onLoaded(bitmap) }
        }
    }

    /**
     * 解析图片地址：满足条件时直接返回原地址，否则按 imagePath1 拼接为 Uri
     */
    fun resolveImageUri(url: String?, host: String? = "images"): Any? {
        // Empty or null input comes back unchanged, and no template lookup happens.
        if (TextChecks.isEmpty(url)) {
            return url
        }

        val appState = AppState.getInstance()
        // Online mode uses the URL as given; the template path applies only when offline.
        if (appState.isOnline()) {
            return url
        }

        if (appState.isReady()) {
            // 将文件名中的 jpg/jpeg/png 后缀替换为 webp
            val webpFile = TextHelper.getFileName(url).replace("(?i)\\.(jpg|jpeg|png)(\\?.*)?$".toRegex(), ".webp")
            // imagePath1 is filled with host first and the file name second. A null imagePath1
            // throws at the !! before any Uri is built.
            return Uri.parse(String.format(appState.appJson.imagePath1!!, host, webpFile))
        }

        // Before the app is ready, the file name keeps its original extension.
        return Uri.parse(String.format(appState.appJson.imagePath1!!, host, TextHelper.getFileName(url)))
    }
}
