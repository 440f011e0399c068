/*
 * Robolectric tests of the book lists reached from the launcher: the online home list served by
 * the local backend.Server, the typed list opened from a home section's more button, and the
 * private list. Offline tests launch without a server and wait for MainActivity's tabs. Online
 * tests start a server with optional config pairs, launch, and follow the app to MainEHActivity.
 * Each test resets the user's counters first. An opened detail is checked through the started
 * intent's extras, with the book parsed back from JSON by Gson.
 */
package com.renritia.ui

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.session.AppState
import app.session.UserSession
import com.google.gson.Gson
import com.renritia.TestSupport
import com.renritia.TestSupport.idle
import com.renritia.TestSupport.next
import com.renritia.TestSupport.open
import com.renritia.TestSupport.row
import com.renritia.TestSupport.rows
import com.renritia.TestSupport.texts
import com.renritia.TestSupport.waitFor
import com.renritia.entity.Book
import com.renritia.jetbrains.R
import com.renritia.ui.activity.DetailActivity
import com.renritia.ui.activity.MainActivity
import com.renritia.ui.activity.MainEHActivity
import com.renritia.ui.activity.PrivateBookActivity
import com.renritia.ui.activity.TypeBookActivity
import com.renritia.ui.activity.UserActivity
import com.renritia.ui.widgets.StarRatingView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Jobs 6, 10 and 11: the online home list, the typed list and the private list, reached from the launcher. */
@RunWith(RobolectricTestRunner::class)
class BooksTest {
    /**
     * Set only by online tests; stop() skips it when it is null.
     */
    private var server: backend.Server? = null
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun reset() = UserSession.instance.resetCounters()

    @After
    fun stop() {
        server?.stop()
    }

    /** The detail screen opens for the book named [name], its row's cover shared by the transition. */
    private fun assertDetailOf(name: String) {
        // The book travels as JSON in the book extra. Parsing it back and comparing titles ties
        // the opened detail to the tapped row.
        val intent = next(DetailActivity::class.java)
        assertTrue(intent.getBooleanExtra("transition", false))
        assertEquals(name, Gson().fromJson(intent.getStringExtra("book"), Book::class.java).title)
    }

    /** Offline from the launcher: the welcome hands over to the four tabs. */
    private fun offlineTabs(): MainActivity {
        val main = TestSupport.launch().get()
        // Up to 30 s, because the welcome screen plays before it hands over to the tabs.
        assertTrue(waitFor(30) { main.findViewById<View>(R.id.view_pager).isShown })
        // Two more rounds let delayed starts happen. The queue is then emptied, so later checks
        // see only what the test's taps start.
        idle(500, 2)
        shadowOf(app).clearNextStartedActivities()
        return main
    }

    private fun onlineHome(vararg config: Pair<String, String>): Intent {
        // Config is set on the server before launch, so the app's first requests already get it.
        server = backend.Server.start().also { s -> config.forEach { s.setConfig(it.first, it.second) } }
        TestSupport.launch()
        // Returns the intent rather than the screen, so a test can stop the server before the home
        // screen loads.
        return next(MainEHActivity::class.java)
    }

    @Test
    fun onlineHomeListsRatedCartoonsUnderABannerOpensTheVipScreenLaterAndADetailOnTap() {
        val home = open(MainEHActivity::class.java, onlineHome())
        val list = home.findViewById<RecyclerView>(R.id.recyclerView)
        // More than two rows: the banner row plus at least two cartoons.
        assertTrue(waitFor { rows(list) > 2 })
        assertTrue(row(list, 0).findViewById<View>(R.id.iv_banner).isShown)
        val cartoon = row(list, 1)
        val stars = cartoon.findViewById<StarRatingView>(R.id.rating_view)
        assertTrue(stars.rating in 3..5)
        val name = cartoon.findViewById<TextView>(R.id.tv_cartoon_title).text.toString()
        assertTrue(name.isNotEmpty())
        // delay_unlock_vip: the VIP screen follows the list while the VIP limit is not reached
        next(UserActivity::class.java)
        cartoon.performClick()
        assertDetailOf(name)
    }

    @Test
    fun onlineHomeAtTheVipLimitRetriesAfterAnErrorAndRefreshes() {
        // unlock_vip_num 0 puts the user at the VIP limit.
        val intent = onlineHome("unlock_vip_num" to "0")
        // Stopping the server before the home screen opens makes its first load fail.
        server!!.stop()
        val home = open(MainEHActivity::class.java, intent)
        val list = home.findViewById<RecyclerView>(R.id.recyclerView)
        val loading = home.findViewById<View>(R.id.loading_view)
        // The loading view shows exactly the configured network-error text and nothing else.
        assertTrue(waitFor { texts(loading) == listOf(AppState.instance.appJson.errorNet) })
        // A new server, then a tap on the loading view, retries the load.
        server = backend.Server.start()
        loading.performClick()
        assertTrue(waitFor { rows(list) > 2 })
        val refresh = home.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        // The test sets the refreshing flag and calls onRefresh as a swipe would; the screen has
        // to clear the flag when the reload ends.
        refresh.isRefreshing = true
        home.onRefresh()
        assertTrue(waitFor { !refresh.isRefreshing })
        assertTrue(rows(list) > 2)
        // at the VIP limit no VIP screen opens
        idle(1000, 4)
        val started = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.className }.toList()
        assertFalse(started.contains(UserActivity::class.java.name))
    }

    @Test
    fun typeListFromTheHomeMoreButtonShowsTaggedBooksAndOpensADetail() {
        val main = offlineTabs()
        // The section's title on the home tab has to reappear on the typed list screen.
        val section = main.findViewById<TextView>(R.id.cartoon_title).text.toString()
        main.findViewById<View>(R.id.cartoon_more).performClick()
        val list = open(TypeBookActivity::class.java)
        assertTrue(texts(list.window.decorView).contains(section))
        val books = list.findViewById<RecyclerView>(R.id.bookList)
        assertTrue(waitFor { rows(books) > 1 })
        val book = row(books, 0)
        // The tag container of the first book has at least one child.
        assertTrue((book.findViewById<ViewGroup>(R.id.idUpperN0)).childCount > 0)
        val name = book.findViewById<TextView>(R.id.idUpperX0).text.toString()
        book.performClick()
        assertDetailOf(name)
    }

    @Test
    fun privateListFromTheHomeImageOnlyAtTheVipLimitAndOpensADetail() {
        val main = offlineTabs()
        val entry = main.findViewById<View>(R.id.iv_image)
        // below the VIP limit the image asks for VIP first
        entry.performClick()
        // Below the limit, the tap starts the VIP screen instead of the private list.
        assertEquals(UserActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
        // Counts up until the limit is reached, whatever the limit is configured to.
        while (!UserSession.instance.isVipLimitReached) UserSession.instance.incrementCurrentCount()
        entry.performClick()
        val list = open(PrivateBookActivity::class.java)
        val books = list.findViewById<RecyclerView>(R.id.bookList)
        assertTrue(waitFor { rows(books) > 1 })
        val book = row(books, 0)
        // The first private row shows this update label, both offline here and online in
        // privateListOnlineComesFromTheServer.
        assertEquals("更新至第6话", book.findViewById<TextView>(R.id.idUpperY0).text.toString())
        val name = book.findViewById<TextView>(R.id.idUpperX0).text.toString()
        book.performClick()
        assertDetailOf(name)
    }

    @Test
    fun privateListOnlineComesFromTheServer() {
        // Only the launch into online mode is needed; the home intent it returns is not used.
        onlineHome()
        // the detail screen's private entry starts it with this intent
        val list = open(PrivateBookActivity::class.java, Intent(app, PrivateBookActivity::class.java))
        val books = list.findViewById<RecyclerView>(R.id.bookList)
        assertTrue(waitFor { rows(books) > 1 })
        assertEquals("更新至第6话", row(books, 0).findViewById<TextView>(R.id.idUpperY0).text.toString())
    }
}
