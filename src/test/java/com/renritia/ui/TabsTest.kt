/*
 * Drives the app's main tabs under Robolectric. Most tests start offline from the launcher through
 * tabs(), open one bottom-navigation tab, click through the rendered views and check which
 * activity each click starts by reading the application shadow's queue of started activities.
 * Online tests start a backend.Server first, then either let the launcher hand over or host a tab
 * fragment in a bare FragmentActivity with host(). Every activity controller built is added to
 * controllers, and tearDown destroys them all and stops any server, so each test must record the
 * controllers it creates there.
 */
package com.renritia.ui

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.session.UserSession
import app.util.BookHelper
import app.util.EventCenter
import app.util.ToastHelper
import com.renritia.TestSupport
import com.renritia.ads.widgets.AdVideoActivity
import com.renritia.entity.Banners
import com.renritia.entity.Book
import com.renritia.jetbrains.R
import com.renritia.ui.activity.DetailActivity
import com.renritia.ui.activity.MainActivity
import com.renritia.ui.activity.PrivateBookActivity
import com.renritia.ui.activity.TypeBookActivity
import com.renritia.ui.activity.UserActivity
import com.renritia.ui.adapter.AdapterBooks
import com.renritia.ui.fragment.BookshelfFragment
import com.renritia.ui.fragment.CategoryFragment
import com.renritia.ui.fragment.HomeFragment
import com.renritia.ui.fragment.HomeFragment2
import com.renritia.ui.fragment.UserFragment
import com.renritia.ui.widgets.BookCategory
import com.renritia.ui.widgets.CartoonBanner
import com.renritia.ui.widgets.CartoonContainerView
import com.renritia.ui.widgets.WindowToastView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** Jobs 2-5, 17 and 19: the four tabs of the offline start, the toasts and the older home feed. */
@RunWith(RobolectricTestRunner::class)
class TabsTest {
    /**
     * Every ActivityController built in a test; tearDown pauses, stops and destroys each one so no
     * activity outlives its test.
     */
    private val controllers = mutableListOf<ActivityController<*>>()
    /**
     * Set only by the online tests and null in offline ones, which is why tearDown stops it
     * through a safe call.
     */
    private var server: backend.Server? = null

    @After
    fun tearDown() {
        // Activities are taken down first, and the server is stopped after them.
        controllers.forEach { it.pause().stop().destroy() }
        server?.stop()
    }

    /**
     * Read from Robolectric on each use, so it is always the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Starts offline from the launcher, waits for the tabs and opens [navId]. */
    private fun tabs(navId: Int = R.id.nav_home): MainActivity {
        // The controller is recorded at once, so tearDown still destroys it if the wait below
        // fails.
        val c = TestSupport.launch().also { controllers += it }
        // The view pager is shown only once the start has reached MainActivity's tabs; this waits
        // up to 30 seconds for that.
        assertTrue(TestSupport.waitFor(30) { c.get().findViewById<View>(R.id.view_pager).isShown })
        // Clicking the bottom navigation item selects its page; R.id.nav_home is the default.
        c.get().findViewById<View>(navId).performClick()
        TestSupport.idle(300, 4)
        // Drops the activities started during launch, so started() and nextStartedActivity only
        // see what the test's own clicks start.
        shadowOf(app).clearNextStartedActivities()
        return c.get()
    }

    /**
     * Returns the view of the first attached fragment of type T; first throws if the tab has not
     * added that fragment, and requireView throws if its view is not created yet.
     */
    private inline fun <reified T : Fragment> FragmentActivity.page(): View =
        supportFragmentManager.fragments.first { it is T }.requireView()

    /** Hosts [fragment] in a plain activity, as nothing in the app creates it there. */
    private fun host(fragment: Fragment): View {
        // setup() takes the bare activity to the resumed state before the fragment is added.
        val c = Robolectric.buildActivity(FragmentActivity::class.java).setup().also { controllers += it }
        // commitNow adds the fragment at once into the content root, so its view exists when
        // requireView is called below.
        c.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        TestSupport.idle(300, 4)
        return fragment.requireView()
    }

    /**
     * Walks the tree depth first, parent before children, and collects every view that match
     * accepts, the root included; a view that is not a ViewGroup adds only itself, and only if it
     * matches.
     */
    private fun views(root: View, match: (View) -> Boolean): List<View> =
        (if (match(root)) listOf(root) else emptyList()) +
            if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it), match) } else emptyList()

    /**
     * Only shown TextViews with exactly this text count, so copies on hidden pages are skipped;
     * first() throws if none is visible.
     */
    private fun text(root: View, text: String): View =
        views(root) { it is TextView && it.isShown && it.text.toString() == text }.first()

    /**
     * Pops the next started intent and loads its component class, or gives null when nothing was
     * started; each call consumes one intent, so repeated calls walk the queue.
     */
    private fun started(): Class<*>? =
        shadowOf(app).nextStartedActivity?.component?.className?.let { Class.forName(it) }

    @Test
    fun homeTabShowsTheFeedAndMoreOpensTheTypeList() {
        val home = tabs().page<HomeFragment2>()
        assertTrue(TestSupport.texts(home).containsAll(listOf("精选推荐", "换一换", "九天玄帝")))
        // The 更多 link leads to TypeBookActivity, with the section title passed as the type extra.
        text(home, "更多").performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(TypeBookActivity::class.java.name, intent.component!!.className)
        assertEquals("精选推荐", intent.getStringExtra("type"))
    }

    @Test
    fun homeRowsOpenDetailAndTheImageEntryFollowsTheVipLimit() {
        val a = tabs()
        val home = a.page<HomeFragment2>()
        (views(home) { it.id == R.id.iv_banner }.first().parent as View).performClick()
        assertEquals(DetailActivity::class.java, started())
        // A row is clicked through the parent of its title text; the book extra of the started
        // intent is a string that contains the title.
        text(home, "九天玄帝").let { it.parent as View }.performClick()
        val detail = shadowOf(app).nextStartedActivity
        assertTrue(detail.getStringExtra("book")!!.contains("九天玄帝"))
        val entry = home.findViewById<View>(R.id.iv_image)
        // Below the VIP limit, the image entry sends the user to UserActivity.
        entry.performClick()
        assertEquals(UserActivity::class.java, started())
        // Raising the current count to the unlock count reaches the limit, since a limit of n
        // takes n increments; after that the same entry opens PrivateBookActivity.
        repeat(UserSession.getInstance().getUnlockVipCount()) { UserSession.getInstance().incrementCurrentCount() }
        entry.performClick()
        assertEquals(PrivateBookActivity::class.java, started())
    }

    @Test
    fun feedWidgetsTakeASectionWithoutStyleABannerWithoutWidthAndNoGalleryBooks() {
        // No tab is needed, because the widgets are built directly in a bare activity.
        val a = Robolectric.buildActivity(FragmentActivity::class.java).setup().also { controllers += it }.get()
        // Built with a null attribute set, setupTabs with two names gives cartoon_tabs one item
        // per name.
        val section = CartoonContainerView(a, null).apply { setupTabs(listOf("都市", "玄幻"), null) }
        assertEquals(2, section.findViewById<RecyclerView>(R.id.cartoon_tabs).adapter?.itemCount)
        // The banner has a height but no width, and its banner_view still gets a positive layout
        // height.
        val banner = CartoonBanner(a, null).apply { setBanners(listOf(Banners(id = "1", height = "300"))) }
        assertTrue(banner.findViewById<View>(R.id.banner_view).layoutParams.height > 0)
        // updateGallery must accept null books without throwing; reaching the end of the test is
        // the check.
        BookCategory(a, null).updateGallery(null)
    }

    @Test
    fun changeAndSectionTabsRefillTheSection() {
        val home = tabs().page<HomeFragment2>()
        val grid = home.findViewById<ViewGroup>(R.id.cartoon_list)
        text(home, "换一换").performClick()
        // The result of the wait is not asserted; the assertEquals after it reports the real count
        // if 9 was never reached.
        TestSupport.waitFor { grid.childCount == 9 }
        assertEquals(9, grid.childCount)
        var tab = text(home, "都市")
        // Climbs from the text to the item view that is a direct child of the RecyclerView, so the
        // whole tab item is clicked.
        while (tab.parent !is RecyclerView) tab = tab.parent as View
        tab.performClick()
        TestSupport.waitFor { grid.childCount == 6 }
        assertEquals(6, grid.childCount)
    }

    /** Online, the start hands over to MainEHActivity: the tabs' online loads are reached by hosting them. */
    private fun onlineStart() {
        // A running server makes the launcher's start online, so it hands over and finishes
        // instead of showing MainActivity's tabs.
        server = backend.Server.start()
        val start = TestSupport.launch().also { controllers += it }
        assertTrue(TestSupport.waitFor(30) { start.get().isFinishing })
    }

    @Test
    fun onlineHomeFeedShowsTheErrorAndRetriesOnTap() {
        onlineStart()
        // Stopping the server before the feed is hosted makes its first load fail.
        server!!.stop()
        val home = host(HomeFragment2())
        val loading = home.findViewById<View>(R.id.loading_view)
        // The loading view being enabled is what the test takes as the error state, and its single
        // text must not be empty.
        assertTrue(TestSupport.waitFor { loading.isEnabled })
        assertTrue(TestSupport.texts(loading).single().isNotEmpty())
        // A new server is started before the tap so the retry can succeed, which shows as
        // cartoon_title being shown.
        server = backend.Server.start()
        loading.performClick()
        assertTrue(TestSupport.waitFor { home.findViewById<View>(R.id.cartoon_title)?.isShown == true })
    }

    @Test
    fun categoryTabBuildsItsChoicesAndLoadsTheGrid() {
        val page = tabs(R.id.nav_category).page<CategoryFragment>()
        val group = page.findViewById<ViewGroup>(R.id.category_group)
        assertEquals(listOf("恋爱", "都市", "玄幻", "校园", "悬疑", "古风", "热血"), TestSupport.texts(group))
        assertEquals(listOf("最新", "人气"), TestSupport.texts(page.findViewById(R.id.sort_group)))
        val grid = page.findViewById<RecyclerView>(R.id.recycler_view).adapter as AdapterBooks
        assertTrue(TestSupport.waitFor { grid.items.size == 12 })
        val first = grid.items
        group.getChildAt(2).performClick()
        // The reference check !== makes sure a new list replaced the first one, not just that 12
        // items are still present.
        assertTrue(TestSupport.waitFor { grid.items !== first && grid.items.size == 12 })
    }

    @Test
    fun categoryChoiceMadeWhileALoadIsPendingStillLoadsItsGrid() {
        onlineStart()
        val page = host(CategoryFragment())
        // The hosted fragment is not in the tab pager, so the tab_resume event is sent by hand
        // before its first grid is awaited.
        EventCenter.update("tab_resume", 1)
        val grid = page.findViewById<RecyclerView>(R.id.recycler_view)
        fun titles() = (grid.adapter as AdapterBooks).items.map { it.title }
        assertTrue(TestSupport.waitFor { titles() == listOf("总裁的秘密", "星河恋曲", "长安月", "青春物语") })
        // Lets the first load settle before the category is changed.
        TestSupport.idle(500, 4)
        page.findViewById<ViewGroup>(R.id.category_group).getChildAt(4).performClick()
        // The answer for 悬疑 waits on the main looper, so that load is still in flight when 人气 is chosen.
        val end = System.currentTimeMillis() + 10_000
        // Polls every 20 ms, giving up at the 10 second deadline, for as long as the main looper
        // has nothing queued.
        while (shadowOf(Looper.getMainLooper()).isIdle && System.currentTimeMillis() < end) Thread.sleep(20)
        page.findViewById<ViewGroup>(R.id.sort_group).getChildAt(1).performClick()
        // The grid must match both the new category and the new sort, so the sort choice is not
        // lost to the pending load.
        assertTrue(TestSupport.waitFor { titles() == listOf("迷雾侦探", "灵域守护者", "午夜来电") })
    }

    @Test
    fun bookshelfIsEmptyThenShowsBooksReadNewestFirst() {
        val page = tabs(R.id.nav_bookshelf).page<BookshelfFragment>()
        // Before anything is read, the shelf shows the empty text and the 猜你喜欢 heading.
        assertTrue(TestSupport.waitFor { TestSupport.texts(page).containsAll(listOf("内容空空如也～", "猜你喜欢")) })
        // An observer that leaves from its own onEvent takes the event from no other.
        EventCenter.addObserver(object : EventCenter.EventObserver {
            override fun onEvent(event: String, arg: Any?) = EventCenter.removeObserver(this)
        })
        BookHelper.markRead(Book().apply { id = "1"; title = "九天玄帝" })
        // The pause gives the two reads different times, so newest-first order is well defined.
        Thread.sleep(5)
        BookHelper.markRead(Book().apply { id = "2"; title = "星河恋曲" })
        val grid = page.findViewById<RecyclerView>(R.id.recycler_view)
        TestSupport.waitFor { TestSupport.texts(grid).size == 2 }
        // Read second, 星河恋曲 comes first.
        assertEquals(listOf("星河恋曲", "九天玄帝"), TestSupport.texts(grid))
    }

    @Test
    fun userTabShowsTheProfileAndItsRowsAct() {
        // With online content off, the start stays offline and reaches the tabs, while the server
        // still registers the single user whose avatar is compared.
        server = backend.Server.start().apply { setConfig("online_content_enabled", "0") }
        val page = tabs(R.id.nav_user).page<UserFragment>()
        val session = UserSession.getInstance()
        assertEquals(server!!.users().single()["avatar"].asString, session.getAvatar())
        // The profile label joins the nickname and the id in parentheses; nickname n and id 1 give
        // "n(1)".
        assertTrue(TestSupport.texts(page).containsAll(listOf("${session.getNickname()}(${session.getId()})", "v1.0", "Ad")))
        page.findViewById<View>(R.id.idUpperA).performClick()
        // The cache row and the update row only show toasts.
        assertEquals("暂无缓存可清理", ShadowToast.getTextOfLatestToast())
        page.findViewById<View>(R.id.idUpperL).performClick()
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast())
        page.findViewById<View>(R.id.idUpperM).performClick()
        TestSupport.idle(300, 4)
        // started() is read until it returns null, because the ad screen may be any of the
        // activities started.
        assertTrue(generateSequence { started() }.contains(AdVideoActivity::class.java))
    }

    @Test
    fun toastTipAndWindowToastShowTheirText() {
        val a: Activity = tabs()
        ToastHelper.showToast("已保存")
        assertEquals("已保存", ShadowToast.getTextOfLatestToast())
        // showTip puts its text in a view with id windowToast inside the decor view.
        ToastHelper.showTip(a, "看完视频即可解锁")
        val slot = a.window.decorView.findViewById<TextView>(R.id.windowToast)
        assertEquals("看完视频即可解锁", slot.text.toString())
        (slot.parent as ViewGroup).removeView(slot)
        ToastHelper.showWindowToast(a, "解锁成功")
        val toast = a.window.decorView.findViewById<WindowToastView>(R.id.windowToast)
        assertEquals(listOf("解锁成功"), TestSupport.texts(toast))
        toast.showToast()
        TestSupport.idle(1000, 4)
        toast.hideToast()
        TestSupport.idle(1000, 8)
        // A show, then a hide and enough idle time, leaves the toast GONE.
        assertEquals(View.GONE, toast.visibility)
        // Shown again soon after a hide, it runs one fade loop: the hidden loop's fade-out (due
        // 3.2 s after the first show) is taken back, and the new one is due at 3.5 s.
        toast.showToast()
        TestSupport.idle(300)
        toast.hideToast()
        toast.showToast()
        TestSupport.idle(3150)
        // At 300 + 3150 = 3450 ms the old fade-out (due at 3200) would already have run; alpha
        // still being 1 shows it was taken back and the new one, due at 3500, has not begun.
        assertEquals(1f, toast.alpha)
    }

    @Test
    fun olderHomeFeedShowsItsRowsWhenCreated() {
        val home = host(HomeFragment())
        assertTrue(TestSupport.texts(home).containsAll(listOf("编辑推荐", "全部")))
        // layout_more opens TypeBookActivity, just as 更多 does in the newer feed.
        home.findViewById<View>(R.id.layout_more).performClick()
        assertEquals(TypeBookActivity::class.java, started())
    }
}
