/*
 * Robolectric tests of the book detail, the chapter reader (ImageActivity) and the more-book page.
 * Most tests go online: onlineDetail starts the local server with config pairs, launches, opens
 * the home list and taps its second row. It then clears that book's stored reading state through
 * forget and waits for six chapters. Taps are checked by the intent they start, and watchAd plays
 * rewarded ads through to their end. bookId carries the current book from forget to the checks on
 * MMKV and BookHelper, and config unlock_vip_num 0 puts the user at the VIP limit.
 */
package com.renritia.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.session.AppState
import app.session.UserSession
import app.util.BookHelper
import app.util.MmkvStore
import cartoon.CartoonItemView
import com.elrinor.video.activity.VideoActivity
import com.google.gson.Gson
import com.renritia.TestSupport
import com.renritia.TestSupport.idle
import com.renritia.TestSupport.next
import com.renritia.TestSupport.open
import com.renritia.TestSupport.row
import com.renritia.TestSupport.rows
import com.renritia.TestSupport.texts
import com.renritia.TestSupport.waitFor
import com.renritia.ads.widgets.AdVideoActivity
import com.renritia.entity.Book
import com.renritia.entity.Image
import com.renritia.jetbrains.R
import com.renritia.ui.activity.DetailActivity
import com.renritia.ui.activity.ImageActivity
import com.renritia.ui.activity.MainEHActivity
import com.renritia.ui.activity.MoreBookActivity
import com.renritia.ui.activity.PrivateBookActivity
import com.renritia.ui.activity.UserActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 7–9: the book detail, the chapter reader and the more-book page, reached from the launcher. */
@RunWith(RobolectricTestRunner::class)
class ReaderTest {
    private var server: backend.Server? = null
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set by forget; empty until a test opens a detail.
     */
    private var bookId = ""

    @Before
    fun reset() = UserSession.instance.resetCounters()

    @After
    fun stop() {
        server?.stop()
    }

    /** Taps [view] as a user does; gives the screen that the tap started at once. */
    private fun tap(view: View): Intent? {
        // Clearing first means the returned intent is one the tap started, not one left over. It
        // is null when the tap started nothing at once.
        shadowOf(app).clearNextStartedActivities()
        view.performClick()
        return shadowOf(app).nextStartedActivity
    }

    /** This book's reading state (unlocked chapters, last chapter, ads watched) starts afresh. */
    private fun forget(intent: Intent): Intent {
        // The reading state is kept under the book id and under keys built from it. Writing empty
        // strings and zero resets it for this book only.
        bookId = Gson().fromJson(intent.getStringExtra("book"), Book::class.java).id!!
        MmkvStore.putString(bookId, "")
        MmkvStore.putString("preview_$bookId", "")
        MmkvStore.putInt("more_book_$bookId", 0)
        return intent
    }

    /** Online from the launcher: the welcome hands over to the home list, a tap on its first cartoon opens the detail. */
    private fun onlineDetail(vararg config: Pair<String, String>): DetailActivity {
        server = backend.Server.start().also { s -> config.forEach { s.setConfig(it.first, it.second) } }
        TestSupport.launch()
        val home = open(MainEHActivity::class.java)
        val list = home.findViewById<RecyclerView>(R.id.recyclerView)
        // Row 0 is the banner, as BooksTest shows, so row 1 is the first cartoon.
        assertTrue(waitFor { rows(list) > 1 })
        row(list, 1).performClick()
        val detail = open(DetailActivity::class.java, forget(next(DetailActivity::class.java)))
        // The server's book has six chapters; waiting for all of them means the detail has loaded.
        assertTrue(waitFor { rows(detail.findViewById(R.id.rv_chapter)) == 6 })
        return detail
    }

    private fun chapter(detail: DetailActivity, position: Int) = row(detail.findViewById(R.id.rv_chapter), position)

    /** Plays the rewarded video that the app opened to its end; the local ad (for a device the app rates risky) is closed once its close shows. */
    private fun watchAd(intent: Intent = next(AdVideoActivity::class.java)) {
        val ad = open(AdVideoActivity::class.java, intent)
        // The local ad shows up as a VideoActivity started by the ad screen. peek leaves it in the
        // queue for open to take.
        if (shadowOf(app).peekNextStartedActivity()?.component?.className == VideoActivity::class.java.name) {
            val video = open(VideoActivity::class.java)
            // Whichever of the close or skip controls the ad's layout has.
            val close = listOf(R.id.close_button, R.id.skip_text).firstNotNullOf { video.findViewById<View>(it) }
            // Keeps clicking until the ad finishes, since the control may do nothing before its
            // countdown ends.
            assertTrue("local ad not closed", waitFor(30) { close.performClick(); video.isFinishing })
        }
        // The ad screen finishes once its video has been watched; the idle lets the follow-up
        // screen be started.
        assertTrue("ad not finished", waitFor { ad.isFinishing })
        idle()
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** What Glide was last asked to load into [view]. */
    private fun loaded(view: View): Any? = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)
        ?.let { request -> request.javaClass.getDeclaredField("model").apply { isAccessible = true }.get(request) }

    @Test
    fun detailShowsTheBookAndSendsAChapterToTheVipScreen() {
        val detail = onlineDetail()
        val book = Gson().fromJson(detail.intent.getStringExtra("book"), Book::class.java)
        // Waits for the recommendations section to show before the detail's texts are collected.
        assertTrue(waitFor { detail.findViewById<View>(R.id.book_recommend).isShown })
        val shown = texts(detail.window.decorView)
        assertEquals(book.title, text(detail, R.id.tv_book_title))
        // online, the cover is loaded from the server's address as given
        assertEquals(book.cover, loaded(detail.findViewById(R.id.iv_book_cover)))
        // The read count carries the w观看 suffix; anUnknownBookShowsTheServersErrorAndRetries shows
        // it as 0w观看 for an empty detail.
        assertTrue(text(detail, R.id.tv_read_count).endsWith("w观看"))
        assertTrue(shown.containsAll(book.category!!.map { it.title }))
        assertTrue(shown.containsAll(listOf("第1话 初遇", "第2话 意外", "收藏", "漫友评论", "猜你喜欢")))
        assertTrue(rows(detail.findViewById(R.id.rv_comment)) > 0)
        // free chapters show no lock, the others do
        assertNull(chapter(detail, 1).findViewById<ImageView>(R.id.iv_chapter_lock).drawable)
        assertNotNull(chapter(detail, 2).findViewById<ImageView>(R.id.iv_chapter_lock).drawable)
        // An express ad ends up added into ad_express.
        assertTrue(waitFor { detail.findViewById<android.view.ViewGroup>(R.id.ad_express).childCount > 0 })
        // below the VIP limit even a free chapter goes to the VIP screen
        assertEquals(UserActivity::class.java.name, tap(chapter(detail, 0))?.component?.className)
    }

    @Test
    fun freePreviewedAndLockedChaptersAtTheVipLimit() {
        val detail = onlineDetail("unlock_vip_num" to "0")
        val free = tap(chapter(detail, 0))!!
        assertEquals(ImageActivity::class.java.name, free.component?.className)
        // Position 0 carries chapterId "1", so chapter ids run one ahead of row positions.
        assertEquals("1", free.getStringExtra("chapterId"))
        idle()
        val title = chapter(detail, 0).findViewById<TextView>(R.id.tv_title)
        // The opened chapter's title takes the highlight color.
        assertEquals(ContextCompat.getColor(app, R.color.chapter_highlight), title.currentTextColor)
        // a locked chapter plays a rewarded video first, then opens
        val ad = tap(chapter(detail, 2))!!
        // Position 2 is locked, so the tap starts the rewarded video instead of the reader.
        assertEquals(AdVideoActivity::class.java.name, ad.component?.className)
        watchAd(ad)
        // After the video, the reader opens on chapterId 3.
        assertEquals("3", next(ImageActivity::class.java).getStringExtra("chapterId"))
        // once unlocked it opens at once
        assertEquals(ImageActivity::class.java.name, tap(chapter(detail, 2))?.component?.className)
    }

    @Test
    fun likeAndCollectAreKeptAcrossRestartsAndTheButtonsOpenTheirScreens() {
        val first = onlineDetail()
        // The starting states are read first, because likes and collections are stored and may
        // carry over; == true turns null into false.
        val liked = BookHelper.isLiked(bookId) == true
        val collected = BookHelper.isCollected(bookId) == true
        first.findViewById<View>(R.id.tv_like).performClick()
        first.findViewById<View>(R.id.tv_collect).performClick()
        // Finishing and reopening with the same intent shows the stored state, not the old
        // screen's.
        first.finish()
        val again = open(DetailActivity::class.java, first.intent)
        assertTrue(waitFor { rows(again.findViewById(R.id.rv_chapter)) > 0 })
        fun icon(id: Int) = again.findViewById<TextView>(id).compoundDrawables[0].constantState
        fun res(id: Int) = ContextCompat.getDrawable(again, id)!!.constantState
        // Each icon is expected to show the opposite of the starting state, since one tap toggles
        // it.
        assertEquals(res(if (liked) R.mipmap.ic_like_normal else R.mipmap.ic_like_checked), icon(R.id.tv_like))
        assertEquals(res(if (collected) R.mipmap.ic_collect_normal else R.mipmap.ic_collect_checked), icon(R.id.tv_collect))
        assertEquals(AdVideoActivity::class.java.name, tap(again.findViewById(R.id.btn_reward_ad))?.component?.className)
        assertEquals(PrivateBookActivity::class.java.name, tap(again.findViewById(R.id.iv_private_book))?.component?.className)
    }

    @Test
    fun anUnknownBookShowsTheServersErrorAndRetries() {
        // 999 is an id the server does not know; openBook from the home screen starts the detail
        // for it.
        server = backend.Server.start()
        TestSupport.launch()
        BookHelper.openBook(open(MainEHActivity::class.java), Book(id = "999", title = "?"))
        val detail = open(DetailActivity::class.java)
        val loading = detail.findViewById<View>(R.id.loading_view)
        // The detail shows the server's error text in the loading view.
        assertTrue(waitFor { text(detail, R.id.loading_text) == "book not found" })
        // Clearing the text first proves that the retry wrote it again.
        detail.findViewById<TextView>(R.id.loading_text).text = ""
        loading.performClick()
        assertTrue(waitFor { text(detail, R.id.loading_text) == "book not found" })
        // The loading view stays up and no chapters are listed.
        assertTrue(loading.isShown)
        assertEquals(0, rows(detail.findViewById(R.id.rv_chapter)))
        // a load that answers no detail at all shows an empty one
        detail.onSuccess(null)
        // An empty detail still formats a read count of 0.
        assertEquals("0w观看", text(detail, R.id.tv_read_count))
    }

    @Test
    fun aReaderOpenedWithoutTheChapterListHasNoNextChapter() {
        // Only book and chapter ids are passed, with no chapter list.
        val intent = Intent(app, ImageActivity::class.java).putExtra("bookId", "1").putExtra("chapterId", "1")
        val reader = open(ImageActivity::class.java, intent)
        assertFalse(reader.isFinishing)
        // With no list to step through, the next button shows the more-book label and the reader
        // stays open.
        assertEquals(AppState.instance.appJson.bookMore, text(reader, R.id.tv_next_chapter))
    }

    @Test
    fun readerShowsTheChapterMarksItReadAndGoesOn() {
        val detail = onlineDetail("unlock_vip_num" to "0")
        chapter(detail, 0).performClick()
        val reader = open(ImageActivity::class.java)
        val images = reader.findViewById<RecyclerView>(R.id.recycler_view)
        // three pages and the footer row
        assertTrue(waitFor { rows(images) == 4 })
        // Chapter 1 of 6 has a next chapter, so the button reads as a next-chapter link.
        assertEquals("下一章", text(reader, R.id.tv_next_chapter))
        // Reading records the last-read chapter on the detail and adds the book under the
        // pre_book_ key in MMKV.
        assertTrue(text(detail, R.id.tv_book_read).contains("第1话"))
        assertTrue(MmkvStore.getString("pre_book_$bookId")!!.contains(bookId))
        // Next goes on to chapter 2; the detail screen, still open, updates its last-read label.
        reader.findViewById<View>(R.id.tv_next_chapter).performClick()
        assertTrue(waitFor { text(detail, R.id.tv_book_read).contains("第2话") })
        assertEquals(4, rows(images))
        // The go-to-top button hides itself once tapped.
        reader.findViewById<View>(R.id.iv_top).performClick()
        assertEquals(View.INVISIBLE, reader.findViewById<View>(R.id.iv_top).visibility)
        // The chapter-list button finishes the reader, returning to the detail.
        reader.findViewById<View>(R.id.tv_chapter_list).performClick()
        assertTrue(reader.isFinishing)
    }

    @Test
    fun offlineReaderShowsTheBundledChapter() {
        val main = TestSupport.launch().get()
        assertTrue(waitFor(30) { main.findViewById<View>(R.id.view_pager).isShown })
        idle(500, 2)
        // Finds every CartoonItemView in the tab hierarchy; the first is tapped.
        fun items(v: View): List<View> = if (v is CartoonItemView) listOf(v)
        else if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { items(v.getChildAt(it)) } else emptyList()
        items(main.window.decorView).first().performClick()
        val intent = forget(next(DetailActivity::class.java))
        // The limit is reached before the detail opens, so the chapter opens the reader directly.
        while (!UserSession.instance.isVipLimitReached) UserSession.instance.incrementCurrentCount()
        val detail = open(DetailActivity::class.java, intent)
        assertTrue(waitFor { rows(detail.findViewById(R.id.rv_chapter)) == 6 })
        chapter(detail, 0).performClick()
        val reader = open(ImageActivity::class.java)
        val images = reader.findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(waitFor { rows(images) == 4 })
        @Suppress("UNCHECKED_CAST")
        val pages = (images.adapter as com.chad.library.adapter4.BaseQuickAdapter<Image, *>).items.map { it.cover }
        assertEquals(listOf("page_1.webp", "page_2.webp", "page_3.webp", null), pages)
    }

    @Test
    fun theLastChapterLeadsToTheMoreBookPage() {
        val detail = onlineDetail("unlock_vip_num" to "0")
        // The sixth chapter is locked, so its ad is watched before the reader opens.
        chapter(detail, 5).performClick()
        watchAd()
        val reader = open(ImageActivity::class.java)
        assertTrue(waitFor { rows(reader.findViewById(R.id.recycler_view)) == 4 })
        // On the last chapter the next button offers the more-book page.
        assertEquals(AppState.instance.appJson.bookMore, text(reader, R.id.tv_next_chapter))
        reader.findViewById<View>(R.id.tv_next_chapter).performClick()
        val more = open(MoreBookActivity::class.java)
        // The more-book page shows the same book's title.
        assertTrue(waitFor { text(more, R.id.titleText) == text(detail, R.id.tv_book_title) })
    }

    @Test
    fun moreBookCountsAdsPerBookUpToTheLimitThenOpensThePath() {
        // With popup_cpm_num 2, the more-book status below is formatted with 2 at both ends, and
        // two ads complete it.
        val detail = onlineDetail("unlock_vip_num" to "0", "popup_cpm_num" to "2")
        detail.findViewById<View>(R.id.tv_chapter_list).performClick()
        idle()
        // The chapter-list dialog lists 7 rows: the 6 chapters and a last row that opens the
        // more-book page.
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.idUpperS1)
        assertTrue(texts(list.rootView).contains("目录"))
        assertEquals(7, rows(list))
        row(list, 6).performClick()
        val more = open(MoreBookActivity::class.java)
        assertTrue(waitFor { text(more, R.id.titleText).isNotEmpty() })
        more.findViewById<View>(R.id.readButton).performClick()
        val status = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.idUpperJ)
        // The middle value is the number of ads watched: 0 before the first ad, 1 after it.
        assertEquals(String.format(AppState.instance.appJson.moreStatus!!, 2, 0, 2), status.text.toString())
        status.performClick()
        watchAd()
        assertEquals(String.format(AppState.instance.appJson.moreStatus!!, 2, 1, 2), status.text.toString())
        status.performClick()
        watchAd()
        // The second ad closes the dialog, shows the success toast and opens the configured path
        // as the started intent's data.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(AppState.instance.appJson.moreSuccess, ShadowToast.getTextOfLatestToast())
        val path = AppState.instance.config.more!!.path
        assertEquals(path, shadowOf(app).nextStartedActivity.dataString)
        // at the limit the button opens the path straight away
        assertEquals(path, tap(more.findViewById(R.id.readButton))?.dataString)
    }
}
