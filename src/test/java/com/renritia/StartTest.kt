/*
 * Robolectric tests of the app's start. Each test launches MainActivity through TestSupport,
 * sometimes with the local Server or a plain HttpServer, and checks which screen the welcome hands
 * over to by reading the next started activity. Launches go into controllers and the server into
 * server, so tearDown stops both whatever the test did. The last two tests change shared app data
 * or build App by hand, and one restores what it changed in finally.
 */
package com.renritia

import android.content.Context
import android.content.ContextWrapper
import android.content.res.AssetManager
import android.view.View
import app.session.AppState
import app.session.UserSession
import app.util.MmkvStore
import com.renritia.jetbrains.R
import com.renritia.ui.activity.MainActivity
import com.renritia.ui.activity.MainEHActivity
import com.renritia.ui.activity.UserActivity
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import java.net.InetAddress
import java.net.InetSocketAddress

/** Job 1: App and MainActivity from the launcher, the welcome flow and its hand-over. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val controllers = mutableListOf<ActivityController<MainActivity>>()
    private var server: backend.Server? = null

    @After
    fun tearDown() {
        controllers.forEach { it.pause().stop().destroy() }
        server?.stop()
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Each launch is kept so that tearDown destroys it.
     */
    private fun launch(): MainActivity = TestSupport.launch().also { controllers += it }.get()

    /** Waits for the welcome to hand over to the four tabs. */
    private fun MainActivity.tabsShown() =
        TestSupport.waitFor(30) { findViewById<View>(R.id.bottom_navigation).isShown }

    /**
     * Uses up one started intent per call and gives null when none is left.
     */
    private fun started(): String? = shadowOf(app).nextStartedActivity?.component?.className

    @Test
    fun offlineStartShowsTheFourTabsAndTheUnlockScreen() {
        val main = launch()
        assertTrue(main.tabsShown())
        assertFalse(main.findViewById<View>(R.id.welcome_view).isShown)
        assertEquals(listOf("首页", "分类", "书架", "我的"), TestSupport.texts(main.findViewById(R.id.bottom_navigation)))
        // With no server started, the app runs offline.
        assertFalse(AppState.getInstance().isOnline())
        // No server: a local guest from the app's data, and delay_unlock_vip "-1" opens the unlock screen at once.
        assertTrue(AppState.getInstance().getAppJson().uid!!.contains(UserSession.getInstance().getId()))
        assertEquals(UserActivity::class.java.name, started())
    }

    @Test
    fun onlineStartLogsInAndHandsOverToTheOnlineHome() {
        // The server answers the login, so the app goes online.
        server = backend.Server.start()
        val main = launch()
        // Online, the main screen finishes instead of showing its tabs.
        assertTrue(TestSupport.waitFor(30) { main.isFinishing })
        assertEquals(MainEHActivity::class.java.name, started())
        // single() also checks that the server created exactly one user.
        assertEquals(server!!.users().single()["userid"].asString, UserSession.getInstance().getId())
        assertFalse(main.findViewById<View>(R.id.bottom_navigation).isShown)
    }

    /** The server's offline mode; the default splash, as Robolectric's MediaPlayer multiplies a looping video's events. */
    private fun offlineServer() = backend.Server.start().apply {
        setConfig("online_content_enabled", "0")
        // An empty page conf selects the default splash.
        setConfig("startup_page_conf", "")
    }.also { server = it }

    @Test
    fun unlockScreenWaitsForTheDelayAndNotAtTheVipLimit() {
        offlineServer()
        assertTrue(launch().tabsShown())
        // Tabs are shown and nothing has started yet: the unlock screen waits for its delay.
        assertNull(started())
        assertTrue(TestSupport.waitFor(10) { started() == UserActivity::class.java.name })

        // A limit of 0 is reached at once.
        server!!.setConfig("unlock_vip_num", "0")
        assertTrue(launch().tabsShown())
        TestSupport.idle(1000, 4)
        assertTrue(UserSession.getInstance().isVipLimitReached())
        // Uses up every started intent; none may be the unlock screen.
        assertNull(generateSequence { started() }.firstOrNull { it == UserActivity::class.java.name })
    }

    @Test
    fun welcomeStillHandsOverWhenTheLoginOrTheSplashAdFails() {
        // A host that answers the probe but refuses the login: the host is dropped, a local guest made.
        var logins = 0
        // logins == 1 below shows the app tried this loopback port.
        val refusing = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 18080), 0)
        refusing.createContext("/") { ex ->
            if (ex.requestURI.path.endsWith("guest_login")) logins++
            ex.sendResponseHeaders(if (ex.requestMethod == "GET") 200 else 500, 2)
            ex.responseBody.use { it.write("ok".toByteArray()) }
        }
        refusing.start()
        try {
            assertTrue(launch().tabsShown())
            // The login is tried once and not retried.
            assertEquals(1, logins)
            assertFalse(AppState.getInstance().isOnline())
            assertTrue(AppState.getInstance().getAppJson().uid!!.contains(UserSession.getInstance().getId()))
        } finally {
            // stop(0) closes at once, before the next launch.
            refusing.stop(0)
        }
        // limit_ad "1": the splash ad is refused before it loads, and the welcome still completes.
        offlineServer().setConfig("limit_ad", "1")
        assertTrue(launch().tabsShown())
    }

    @Test
    fun shorterProfileAndStartTagListsThanTheCodeTriesStillStart() {
        val json = AppState.getInstance().getAppJson()
        val config = AppState.getInstance().getConfig()
        // Saved first so that finally can put them back for later tests in the same process.
        val lists = listOf(json.uid, json.nick, json.avatar, config.startTag)
        try {
            // A first session seeds its guest profile from one-entry lists.
            json.uid = listOf("u1"); json.nick = listOf("n1"); json.avatar = listOf("a1")
            // Empty stored values make the new UserSession seed its guest from the lists.
            listOf("uid", "nick", "avatar").forEach { MmkvStore.putString(it, "") }
            // Built only for what its constructor stores.
            UserSession()
            assertEquals(listOf("u1", "n1", "a1"), listOf("uid", "nick", "avatar").map { MmkvStore.getString(it) })
            // A product type that no start tag of a short list names gets the default splash.
            config.startTag = listOf("comic")
            // "none" as the page conf and a product type no tag names.
            offlineServer().apply { setConfig("startup_page_conf", "none"); setConfig("product_type", "x") }
            assertTrue(launch().tabsShown())
        } finally {
            json.uid = lists[0]; json.nick = lists[1]; json.avatar = lists[2]; config.startTag = lists[3]
        }
    }

    @Test
    fun appAbortsWhenCoreCannotReadTheBundledData() {
        // A context whose assets are a fresh AssetManager, so the bundled data cannot be read.
        val bare = object : ContextWrapper(app) {
            override fun getAssets(): AssetManager = ReflectionHelpers.newInstance(AssetManager::class.java)
            // Returning itself keeps the app from reaching the real context's assets.
            override fun getApplicationContext(): Context = this
        }
        val start = App()
        // attachBaseContext is protected, so it is called by reflection as ContextWrapper declares
        // it.
        ReflectionHelpers.callInstanceMethod<Any>(
            ContextWrapper::class.java, start, "attachBaseContext",
            ReflectionHelpers.ClassParameter.from(Context::class.java, bare)
        )
        // onCreate must throw a RuntimeException with exactly this message.
        val abort = assertThrows(RuntimeException::class.java) { start.onCreate() }
        assertEquals("The installation package poses serious risks", abort.message)
    }
}
