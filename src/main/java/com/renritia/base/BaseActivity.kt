/*
 * Base for the app's activities. onCreate secures the window, picks orientation by SDK level, goes
 * edge to edge, sets the layout when it is nonzero and then calls initView. openChapter routes a
 * chapter request: it may prompt through the user activity, open MoreBookActivity, unlock a
 * preview at once, or show an ad. When an ad is shown, ChapterUnlockCallback adds the chapter as a
 * preview on success and calls the onChapterUnlocked hook.
 */
package com.renritia.base

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.WindowManager

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.renritia.entity.Book
import com.renritia.entity.Chapter
import com.renritia.ui.activity.MoreBookActivity

import ads.AdLoader
import app.session.UserSession
import app.util.BookHelper
import app.util.DisplayUtil
import app.util.ToastHelper
import adcallback.AdCallback
import adcallback.AdOutcome

abstract class BaseActivity : AppCompatActivity() {

    // Subclasses give their layout by `override fun getLayoutId()` or by `override val layoutId`;
    // the JVM names keep the two apart, and layoutId reads getLayoutId() unless overridden.
    open val layoutId: Int
        @Suppress("INAPPLICABLE_JVM_NAME") @JvmName("layoutIdValue") get() = getLayoutId()

    @Suppress("INAPPLICABLE_JVM_NAME") @JvmName("layoutRes")
    open fun getLayoutId(): Int = 0

    abstract fun initView(savedInstanceState: Bundle?)

    open fun onChapterUnlocked(bookId: String?, chapterId: String?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        // Android 14 and above leave orientation unspecified; older versions are locked to
        // portrait.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }
        enableEdgeToEdge()
        val layoutId = layoutId
        // Zero means no layout is set here, and the subclass must provide its own content.
        if (layoutId != 0) {
            setContentView(layoutId)
        }
        // Runs after setContentView, so subclasses can find their views in initView.
        initView(savedInstanceState)
    }

    fun setStatusBarLight(isLight: Boolean) {
        DisplayUtil.setLightStatusBar(this, isLight)
    }

    fun applyStatusBarStyle() {
        if (DisplayUtil.isStatusBarColorSupported(this)) {
            setStatusBarLight(false)
        }
    }

    fun getContext(): Context {
        return this
    }

    val context: Context
        @JvmName("contextValue") get() = getContext()

    /**
     * Passed to AdLoader.showAd; the hook fires only when addPreviewChapter returns true, and the
     * ad is reloaded after every outcome.
     */
    protected class ChapterUnlockCallback(private val bookId: String?, private val chapter: Chapter?,
        private val activity: BaseActivity) : AdCallback {
        override fun onOutcome(outcome: AdOutcome) {
            if (outcome.isSuccess) {
                if (BookHelper.addPreviewChapter(bookId, chapter?.chapterId)) {
                    activity.onChapterUnlocked(bookId, chapter?.chapterId)
                }
            } else {
                ToastHelper.showToast("")
            }
            AdLoader.reloadAfter(activity)
        }
    }

    fun openChapter(bookId: String?, chapter: Chapter?, book: Book?) {
        // When isVipLimitReached is false, the user activity is shown and nothing else happens.
        if (!(UserSession.getInstance().isVipLimitReached)) {
            UserSession.getInstance().showUserActivity(0, this)
            return
        }
        // A missing chapter or itemCategory 1 opens MoreBookActivity, with the book as Gson JSON
        // when one is given.
        if (chapter == null || chapter.itemCategory == 1) {
            val intent = Intent(this, MoreBookActivity::class.java)
            if (book != null) {
                intent.putExtra("book", Gson().toJson(book))
            }
            startActivity(intent)
            return
        }
        // A chapter already in preview unlocks at once; a free one is first added as a preview;
        // any other chapter needs an ad.
        if (BookHelper.isChapterPreview(bookId, chapter)) {
            onChapterUnlocked(bookId, chapter.chapterId)
        } else if (chapter.isFree()) {
            if (BookHelper.addPreviewChapter(bookId, chapter.chapterId)) {
                onChapterUnlocked(bookId, chapter.chapterId)
            }
        } else if (!(UserSession.getInstance().isVipLimitReached)) {
            UserSession.getInstance().showUserActivity(0, getContext())
        } else {
            AdLoader.showAd(getContext(), ChapterUnlockCallback(bookId, chapter, this))
        }
    }
}
