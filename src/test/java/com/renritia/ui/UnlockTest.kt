/*
 * Exercises the VIP unlock screen, UserActivity, against a backend.Server started fresh for each
 * test. The server's unlock_vip_conf value decides which unlock page fragment the screen hosts,
 * and each rewarded ad watched raises UserSession's current count until the unlock limit is met.
 * login pushes a style to the server and waits for the app's guest login to take it, watchAd plays
 * whichever ad activity the app started through to its end, and open turns the next started intent
 * of a class into a running activity. setUp resets the counters, and tearDown clears the ad code,
 * the user info and the host, so every test starts from the same session.
 */
package com.renritia.ui

import ads.AdLoader
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.book.AdReporter
import app.book.HostChecker
import app.book.ServerConfig
import app.session.AppState
import app.session.UserSession
import backend.Server
import com.elrinor.video.activity.VideoActivity
import com.elrinor.video.R as VR
import com.renritia.TestSupport
import com.renritia.ads.widgets.AdVideoActivity
import com.renritia.entity.OnlineConfig
import com.renritia.entity.UserInfo
import com.renritia.jetbrains.R
import com.renritia.ui.activity.UserActivity
import com.renritia.ui.fragment.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** Job 12: the VIP unlock screen, its variants, the count of rewarded ads and the limit-package rule. */
@RunWith(RobolectricTestRunner::class)
class UnlockTest {
    /**
     * Set anew in every setUp, which is why it is lateinit.
     */
    private lateinit var server: Server
    private val controllers = mutableListOf<ActivityController<*>>()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The page texts used below come from superConfig1: the unlock format, tips1, success and
     * error; !! fails at once if the config is not loaded.
     */
    private val config get() = AppState.getInstance().config.superConfig1!!

    @Before fun setUp() {
        TestSupport.playableMedia()
        // The counters are reset before the server starts, so no count carries over from an
        // earlier test.
        UserSession.getInstance().resetCounters()
        server = Server.start()
    }

    @After fun tearDown() {
        controllers.forEach { it.pause().stop().destroy() }
        server.stop()
        // setCode(null) undoes the empty code that the failed-ad test sets.
        AdLoader.setCode(null)
        UserSession.getInstance().createUserInfo()
        ServerConfig.getInstance().setHost("")
    }

    @Test fun offlineStartOpensTheUnlockPageWhoseAdsUnlockAtTheLimit() {
        server.setConfig("online_content_enabled", "0")
        controllers += TestSupport.launch()
        TestSupport.longMedia()
        // The start opens the unlock page by itself, and up to 40 seconds are allowed for that.
        val page = open(UserActivity::class.java, 40)
        val unlockText = page.findViewById<TextView>(R.id.idUnlockText)
        // unlock formats the number of ads still needed: 3 before any ad, 2 after the first.
        assertEquals(String.format(config.unlock!!, 3), unlockText.text)
        assertTrue(TestSupport.texts(page.window.decorView).contains(config.tips1))
        // No tap: the first ad starts by itself after auto_play_video (5 s).
        TestSupport.idle(1000, 5)
        watchAd()
        assertEquals(String.format(config.unlock!!, 2), unlockText.text)
        // The other two ads are started by tapping idUnlockedPanel; after the third the count is
        // 3, the success toast shows and the page finishes.
        repeat(2) {
            page.findViewById<View>(R.id.idUnlockedPanel).performClick()
            watchAd()
        }
        assertEquals(3, UserSession.getInstance().getCurrentCount())
        assertEquals(config.success, ShadowToast.getTextOfLatestToast())
        assertTrue(page.isFinishing)
        // Stage 2 for each requested ad, stage 3 once at the limit.
        assertTrue(TestSupport.waitFor { server.reports("content/report_data").count { it["event"] == "receive_vip" } == 4 })
    }

    @Test fun eachStyleOfTheConfigOpensItsPageAndAnyOtherTheDefault() {
        // Listed in the same order as the server's unlockStyle list, so that zip pairs each style
        // with its page.
        val pages = listOf(UnlockUser2::class, UnlockUser3::class, UnlockUserWa::class, UnlockUserJM::class,
            UnlockUser4::class, UnlockUserEH::class, UnlockUserBK::class, UnlockUserGH::class,
            UnlockUserJM2::class, UnlockUserWa2::class)
        val styles = AppState.getInstance().config.unlockStyle!!
        // The sizes must match, because zip would otherwise drop the extra styles without a
        // failure.
        assertEquals(pages.size, styles.size)
        HostChecker(null).run()
        (styles.zip(pages) + listOf("" to UserDefault::class, "none" to UserDefault::class)).forEach { (style, page) ->
            login(style)
            // A new UserActivity is built for each style, and the style is the message of each
            // assertion so a failure names it.
            val screen = Robolectric.buildActivity(UserActivity::class.java).setup().also { controllers += it }.get()
            val shown = screen.supportFragmentManager.findFragmentById(R.id.fragmentContainer)
            assertEquals(style, page.java, shown?.javaClass)
            assertFalse(style, screen.isFinishing)
        }
        // Recreated (a rotation), the screen keeps the one page that is restored.
        val again = controllers.last().recreate().get() as UserActivity
        // Exactly one fragment is in the container after recreation, not the restored one plus a
        // new one.
        assertEquals(1, again.supportFragmentManager.fragments.count { it.id == R.id.fragmentContainer })
    }

    @Test fun linePagesNameTheChosenLineAndUnlock4KeepsItsScanAcrossAPause() {
        val styles = AppState.getInstance().config.unlockStyle!!
        HostChecker(null).run()
        TestSupport.longMedia()
        // styles[2] and styles[9] pair with UnlockUserWa and UnlockUserWa2, each given with its
        // third line view and the label that names the chosen line.
        listOf(Triple(styles[2], R.id.line_view3, R.id.tv_line_name), Triple(styles[9], R.id.idUpperG1, R.id.idUpperK1))
            .forEach { (style, line, label) ->
                UserSession.getInstance().resetCounters()
                login(style)
                val page = Robolectric.buildActivity(UserActivity::class.java).setup().also { controllers += it }.get()
                TestSupport.idle(1000, 2)
                // Taps the ad container inside the third line view; after the ad, the label must
                // read 线路3.
                page.findViewById<View>(line).findViewById<View>(R.id.idWaContainer).performClick()
                watchAd()
                assertEquals(style, "线路3", page.findViewById<TextView>(label).text.toString())
            }
        // Left for a moment while its scan adds the rows, UnlockUser4 has all four on return.
        UserSession.getInstance().resetCounters()
        // styles[4] pairs with UnlockUser4.
        login(styles[4])
        val scan = Robolectric.buildActivity(UserActivity::class.java).setup().also { controllers += it }
        // Paused right after setup, the page idles about 3 seconds while its scan runs and is then
        // resumed, and layoutRows must hold all four rows.
        scan.pause()
        TestSupport.idle(1000, 3)
        scan.resume()
        TestSupport.idle(1000)
        assertEquals(4, scan.get().findViewById<ViewGroup>(R.id.layoutRows).childCount)
    }

    @Test fun unlock2PageReachesTheLimitThroughItsSecondStepAfterTheFirstAd() {
        HostChecker(null).run()
        login("unlock2")
        TestSupport.longMedia()
        val page = Robolectric.buildActivity(UserActivity::class.java).setup().also { controllers += it }.get()
        // The first step takes one ad; after it the second button must be shown, and it takes the
        // other two.
        page.findViewById<View>(R.id.btnUnlockFirst).performClick()
        watchAd()
        val second = page.findViewById<View>(R.id.btnUnlockSecond)
        repeat(2) {
            assertTrue(second.isShown)
            second.performClick()
            watchAd()
        }
        // This page's texts come from superConfig2, not superConfig1.
        assertEquals(AppState.getInstance().config.superConfig2!!.success, ShadowToast.getTextOfLatestToast())
        assertTrue(page.isFinishing)
    }

    @Test fun aFailedAdCountsNothingAndToastsTheError() {
        HostChecker(null).run()
        login("")
        val page = Robolectric.buildActivity(UserActivity::class.java).setup().also { controllers += it }.get()
        // With an empty code the ad fails, and closing the ad screen with tv_close ends it with no
        // reward.
        AdLoader.setCode("")
        page.findViewById<View>(R.id.idUnlockPanel).performClick()
        open(AdVideoActivity::class.java).findViewById<View>(R.id.tv_close).performClick()
        assertEquals(config.error, ShadowToast.getTextOfLatestToast())
        assertEquals(0, UserSession.getInstance().getCurrentCount())
        // Still 3 ads are needed, because the count stayed 0.
        assertEquals(String.format(config.unlock!!, 3), page.findViewById<TextView>(R.id.idUnlockText).text)
        assertFalse(page.isFinishing)
    }

    @Test fun aLimitedPackageNeedsNoAdsAndNeverOpensThePage() {
        val session = UserSession.getInstance()
        // Saves a user with a limit of 3 and the given limit_package list, clears the started
        // intents, asks the session to open the unlock screen and returns the VIP limit, the book
        // limit and whatever was started.
        val limits = { pkgs: List<String> ->
            session.saveUserInfo(UserInfo("1", "n", null, "t", "c", OnlineConfig(unlock_vip_num = "3", limit_package = pkgs)))
            shadowOf(app).clearNextStartedActivities()
            session.openUserActivity(app)
            Triple(session.getUnlockVipCount(), session.getBookLimit(), shadowOf(app).nextStartedActivity)
        }
        val other = limits(listOf("other.package"))
        assertEquals(3 to 3, other.first to other.second)
        assertEquals(UserActivity::class.java.name, other.third.component?.className)
        // Once the app's own package is in the list, both limits drop to 0, the limit counts as
        // reached and no activity is started.
        val limited = limits(listOf("other.package", app.packageName))
        assertEquals(0 to 0, limited.first to limited.second)
        assertTrue(session.isVipLimitReached())
        assertNull(limited.third)
    }

    /** Logs in as a guest with the server's config naming [style], through the app's own request. */
    private fun login(style: String) {
        // The style is stored in the server's unlock_vip_conf before the login reads it.
        server.setConfig("unlock_vip_conf", style)
        // Counting users first lets the wait tell the new guest apart from users made by earlier
        // logins.
        val before = server.users().size
        AdReporter.guestLogin(null)
        assertTrue(TestSupport.waitFor {
            // Done only when a new user exists and the session's id equals the newest user's
            // userid.
            server.users().size > before && UserSession.getInstance().getId() == server.users().last()["userid"].asString
        })
    }

    /** Plays the rewarded ad that the app opened to its end: the local ad (closed after its countdown) or the SDK's. */
    private fun watchAd() {
        val ad = open(AdVideoActivity::class.java)
        TestSupport.idle(300)
        val local = shadowOf(app).nextStartedActivity
        // Only the local ad starts VideoActivity; on the SDK path, AdVideoActivity finishes by
        // itself.
        if (local?.component?.className == VideoActivity::class.java.name) {
            val video = Robolectric.buildActivity(VideoActivity::class.java, local).setup().also { controllers += it }.get()
            TestSupport.idle(1000, 6)
            // Either a close button or the skip text is laid out, depending on the video page.
            val close = video.findViewById(VR.id.close_button) ?: video.findViewById<View>(VR.id.skip_text)
            // Up to three clicks, each followed by 300 ms of idle, stopping once the video is
            // finishing.
            repeat(3) { if (!video.isFinishing) close.performClick().also { TestSupport.idle(300) } }
        }
        // AdVideoActivity finishing marks the ad as done.
        assertTrue(TestSupport.waitFor { ad.isFinishing })
        TestSupport.idle(300)
    }

    /** Builds the activity of class [cls] that the app starts within about [seconds]. */
    private fun <T : Activity> open(cls: Class<T>, seconds: Int = 5): T {
        var intent: android.content.Intent? = null
        assertTrue(cls.simpleName, TestSupport.waitFor(seconds) {
            // Drains started intents until one for cls turns up; intents of other classes are
            // dropped on the way.
            intent = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }
            intent != null
        })
        // Building the activity from that intent gives it the extras the app put there.
        return Robolectric.buildActivity(cls, intent).setup().also { controllers += it }.get()
    }
}
