/*
 * Groups stateless helpers for book screens, backed by the MmkvStore key-value store. markRead
 * writes reading history as JSON under "pre_book_" plus the book id. loadPreBooks reads that
 * history back by scanning every key with that prefix on a background coroutine, then returns the
 * books newest-first on the main thread. Like and collect flags live under "likeBook_" and
 * "likeCollect_" keys, the current preview chapter under "preview_" plus the book id, and the
 * comma-separated preview chapter list under the bare book id. The chapter lookups walk a list by
 * chapterId, and the open methods serialize a Book into the "book" extra for DetailActivity.
 */
package app.util

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import callback.AnyDataCallback
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.Gson
import com.renritia.entity.Banners
import com.renritia.entity.Book
import com.renritia.entity.CartoonItem
import com.renritia.entity.Category
import com.renritia.entity.Chapter
import com.renritia.ui.activity.DetailActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

object BookHelper {

    /**
     * Rebuilds the flex layout with one rounded, outlined tag per category. The layout is cleared
     * first, so calling again replaces the tags rather than appending, and a null layout does
     * nothing.
     */
    fun showCategoryTags(tagLayout: FlexboxLayout?, categoryList: List<Category>) {
        if (tagLayout == null) {
            return
        }
        tagLayout.removeAllViews()

        if (categoryList.isNotEmpty() && categoryList.size > 0) {
            val height = DisplayUtil.dp2px(20f)
            val paddingHor = DisplayUtil.dp2px(7f)
            val margin = DisplayUtil.dp2px(8f)
            val strokeWidth = DisplayUtil.dp2px(1f)
            for (category in categoryList) {
                val tagTV = TextView(tagLayout.context)
                tagTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                // The same parsed color drives both the text and the outline stroke, so
                // category.color must be a string Color.parseColor accepts, such as "#RRGGBB".
                val color = Color.parseColor(category.color)
                tagTV.setTextColor(color)
                tagTV.setPadding(paddingHor, 0, paddingHor, 0)
                tagTV.gravity = Gravity.CENTER
                tagTV.includeFontPadding = false
                tagTV.text = category.title
                val tagParams = FlexboxLayout.LayoutParams(
                    FlexboxLayout.LayoutParams.WRAP_CONTENT, height
                )
                tagParams.setMargins(0, 0, margin, margin)
                val tagBackground = GradientDrawable()
                tagBackground.setStroke(strokeWidth, color)
                // A radius of the whole 20dp height (half of it would already be enough) rounds
                // both ends fully into a pill shape.
                tagBackground.cornerRadius = height.toFloat()
                tagTV.background = tagBackground
                tagLayout.addView(tagTV, tagParams)
            }
        }
    }

    /**
     * Stamps the book with the current time, persists it as reading history, then posts a "book"
     * update; a null book does nothing.
     */
    fun markRead(book: Book?) {
        book?.let {
            it.readTime = System.currentTimeMillis()
            val bookJSON = Json.encodeToString(it)
            // The key includes the id, so marking the same book again overwrites its entry instead
            // of adding a second one; loadPreBooks finds these entries by the "pre_book_" prefix.
            MmkvStore.putString("pre_book_${it.id}", bookJSON)
            EventCenter.update("book")
        }
    }

    // With dryRun the stored flag is only read; otherwise it is flipped and saved
    fun toggleCollect(id: String?, dryRun: Boolean = true): Boolean? {
        // Example: with true stored, toggleCollect(id, false) writes false and returns false; a
        // missing key reads as false, so the first real toggle returns true.
        val value = MmkvStore.getBoolean("likeCollect_$id", false)
        return if (dryRun) {
            value ?: false
        } else {
            MmkvStore.putBoolean("likeCollect_$id", !(value ?: false))
            !(value ?: false)
        }
    }

    /**
     * Returns the position of the chapter whose chapterId matches, or 0 when the list is empty or
     * nothing matches, e.g. ids [a, b, c] give 1 for b and 0 for z.
     */
    fun indexOfChapter(chapterList: List<Chapter>?, chapterId: String?): Int {
        if (chapterList != null && chapterList.isEmpty()) {
            return 0
        }
        var index = 0
        for (i in chapterList!!.indices) {
            if (chapterId == chapterList[i].chapterId) {
                index = i
                break
            }
        }
        return index
    }

    /**
     * Finds the current chapter the same way as indexOfChapter and returns the one after it; an
     * unmatched id counts as index 0, so [a, b, c] with z yields b, while c yields null.
     */
    fun nextChapter(chapterList: List<Chapter>?, chapterId: String?): Chapter? {
        if (chapterList != null && chapterList.isEmpty()) {
            return null
        }

        var curIndex = 0
        for (i in chapterList!!.indices) {
            if (chapterId == chapterList[i].chapterId) {
                curIndex = i
                break
            }
        }
        return if (curIndex < chapterList.size - 1) {
            chapterList[curIndex + 1]
        } else {
            null
        }
    }

    /**
     * Uses the same index rule as nextChapter, so it is true exactly when nextChapter would return
     * a chapter.
     */
    fun hasNextChapter(chapterList: List<Chapter>?, chapterId: String?): Boolean {
        if (chapterList != null && chapterList.isEmpty()) {
            return false
        }

        var curIndex = 0
        for (i in chapterList!!.indices) {
            if (chapterId == chapterList[i].chapterId) {
                curIndex = i
                break
            }
        }
        return curIndex < chapterList.size - 1
    }

    /**
     * Both sides pass through string templates, so a missing stored value and a null previewId
     * both become "null" and compare equal.
     */
    fun isPreviewEqual(id: String?, previewId: String?): Boolean {
        if (TextChecks.isEmpty(id)) return false
        return "${MmkvStore.getString("preview_$id")}" == "$previewId"
    }

    fun isChapterPreview(id: String?, chapter: Chapter?): Boolean {
        return isChapterInPreviewList(id, chapter?.chapterId)
    }

    /**
     * Reads the comma-separated list that addPreviewChapter writes under the bare id key (not the
     * "preview_" key) and looks for an exact entry match; an empty or missing list gives false.
     */
    fun isChapterInPreviewList(id: String?, chapterId: String?): Boolean {
        if (TextChecks.isEmpty(id)) return false
        val previewString = MmkvStore.getString(id ?: "")
        if (previewString != null && previewString.isNotEmpty()) {
            for (itemId in previewString.split(",")) {
                if (itemId == chapterId) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Converts the banner into a Book and opens DetailActivity with it; a null context or banner
     * does nothing.
     */
    fun openBanner(context: Context?, banners: Banners?, coverImageView: ImageView?) {
        if (banners != null && context != null) {
            val book = Book()
            book.build(banners)
            // The extra is encoded with Gson here, while openBook uses kotlinx Json, so
            // DetailActivity receives the "book" extra from both encoders.
            val bookString = Gson().toJson(book)
            val intent = Intent(context, DetailActivity::class.java)
            intent.putExtra("book", bookString)
            // The shared-element transition on the cover, named "album", needs an Activity
            // context; otherwise the detail screen starts without it and without the "transition"
            // extra.
            if (coverImageView != null && context is Activity) {
                val options = ActivityOptions.makeSceneTransitionAnimation(context, coverImageView, "album")
                intent.putExtra("transition", true)
                context.startActivity(intent, options.toBundle())
            } else {
                context.startActivity(intent)
            }
        }
    }

    /**
     * Same flow as openBanner for a ready Book, with the cover view optional.
     */
    fun openBook(context: Context?, book: Book?, coverImageView: ImageView? = null) {
        if (book != null && context != null) {
            val bookString = Json.encodeToString(book)
            val intent = Intent(context, DetailActivity::class.java)
            intent.putExtra("book", bookString)
            if (coverImageView != null && context is Activity) {
                val options = ActivityOptions.makeSceneTransitionAnimation(context, coverImageView, "album")
                intent.putExtra("transition", true)
                context.startActivity(intent, options.toBundle())
            } else {
                context.startActivity(intent)
            }
        }
    }

    /**
     * Calls toggleLike with its default dryRun, so it only reads the flag and never changes it.
     */
    fun isLiked(id: String?): Boolean? = toggleLike(id)

    fun isCollected(id: String?): Boolean? = toggleCollect(id)

    /**
     * Same flow as openBanner, building the Book from a cartoon item.
     */
    fun openCartoon(context: Context?, cartoon: CartoonItem?, coverImageView: ImageView?) {
        if (cartoon != null && context != null) {
            val book = Book()
            book.build(cartoon)
            val bookString = Gson().toJson(book)
            val intent = Intent(context, DetailActivity::class.java)
            intent.putExtra("book", bookString)
            if (coverImageView != null && context is Activity) {
                val options = ActivityOptions.makeSceneTransitionAnimation(context, coverImageView, "album")
                intent.putExtra("transition", true)
                context.startActivity(intent, options.toBundle())
            } else {
                context.startActivity(intent)
            }
        }
    }

    /**
     * An empty or null id returns the empty string without reading the store; otherwise the value
     * stored under "preview_" plus the id is returned, which may be null.
     */
    fun getPreview(id: String?): String? {
        if (TextChecks.isEmpty(id)) return ""
        return MmkvStore.getString("preview_$id")
    }

    // With dryRun the stored flag is only read; otherwise it is flipped and saved
    fun toggleLike(id: String?, dryRun: Boolean = true): Boolean? {
        val value = MmkvStore.getBoolean("likeBook_$id", false)
        return if (dryRun) {
            value ?: false
        } else {
            MmkvStore.putBoolean("likeBook_$id", !(value ?: false))
            !(value ?: false)
        }
    }

    /**
     * Overwrites the single preview chapter for a book; a null previewId is stored as the text
     * "null". Returns false only for an empty id.
     */
    fun setPreview(id: String?, previewId: String?): Boolean {
        if (TextChecks.isEmpty(id)) return false
        MmkvStore.putString("preview_$id", "$previewId")
        return true
    }

    /**
     * The scan runs in a fresh scope on the IO dispatcher after a 100 ms delay; keys without the
     * prefix or with empty values are skipped.
     */
    fun loadPreBooks(callback: AnyDataCallback?) {
        CoroutineScope(Dispatchers.IO).launch {
            delay(100)
            val bookList = mutableListOf<Book>()
            val keys = MmkvStore.allKeys()
            keys?.forEach {
                if (it.startsWith("pre_book_")) {
                    val bookJSON = MmkvStore.getString(it)
                    if (TextChecks.isNotEmpty(bookJSON)) {
                        // ignoreUnknownKeys lets stored JSON that carries fields Book does not
                        // declare still decode.
                        val json = Json {
                            ignoreUnknownKeys = true
                        }
                        val book = json.decodeFromString<Book>("$bookJSON")
                        bookList.add(book)
                    }
                }
            }
            // Most recently read first
            bookList.sortWith(ReadTimeComparator())

            // The callback runs on the main thread, so it may touch views; it receives an empty
            // list when no history exists.
            withContext(Dispatchers.Main) {
                callback?.onSuccess(bookList)
            }
        }
    }

    /**
     * Orders by readTime descending by swapping the arguments to compareValues, so readTimes 100
     * and 200 sort as 200 then 100.
     */
    class ReadTimeComparator : Comparator<Book> {
        override fun compare(book1: Book, book2: Book): Int {
            return compareValues(book2.readTime, book1.readTime)
        }
    }

    /**
     * Returns a pair: whether the chapter is in the bare-id preview list, and whether it equals
     * the chapter stored under "preview_".
     */
    fun getChapterState(id: String?, chapterId: String?): Pair<Boolean, Boolean> {
        val isChapterInPreviewList = isChapterInPreviewList(id, chapterId)
        val isPreviewEqual = isPreviewEqual(id, chapterId)
        return Pair(isChapterInPreviewList, isPreviewEqual)
    }

    /**
     * Appends chapterId to the comma-separated list under the bare id, e.g. stored "a" plus b
     * becomes "a,b"; duplicates are not checked, and a null chapterId is appended as "null".
     */
    fun addPreviewChapter(id: String?, chapterId: String?): Boolean {
        if (TextChecks.isEmpty(id)) return false
        val previewString = MmkvStore.getString(id ?: "")
        val labelBuilder = StringBuilder()
        if (previewString != null && previewString.isNotEmpty()) {
            labelBuilder.append(previewString)
            labelBuilder.append(",")
            labelBuilder.append(chapterId)
        } else {
            labelBuilder.append(chapterId)
        }
        // id is non-empty here, so the "0" fallback never applies and the key matches the one read
        // above.
        MmkvStore.putString(id ?: "0", labelBuilder.toString())
        return true
    }

}
