/*
 * Robolectric tests that drive the ad screens against the local backend Server. Each test builds
 * activities, clicks views, idles the main looper through TestSupport, and then checks three
 * things: the outcomes collected by the shared callback, the reward count in UserSession, and the
 * reports the server received. setUp and tearDown reset the DeviceInfo cache, the stored flags and
 * the counters, so every test starts alike. Every activity built is kept so that tearDown can
 * destroy it.
 */
package ads

import adcallback.AdCallback
import adcallback.AdOutcome
import ad.interstitial.InterstitialLoader
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.ad.view.ImageAdView
import app.book.AdReporter
import app.book.HostChecker
import app.book.ServerConfig
import app.session.AppState
import app.session.UserSession
import app.util.DeviceInfo
import app.util.MmkvStore
import backend.Server
import com.anythink.core.api.ATAdInfo
import com.elrinor.video.activity.VideoActivity
import com.elrinor.video.R as VR
import com.elrinor.video.widgets.VideoPlayer
import com.renritia.TestSupport
import com.renritia.ads.widgets.AdExpress
import com.renritia.ads.widgets.AdSplash
import com.renritia.ads.widgets.AdVideoActivity
import com.renritia.jetbrains.R
import com.renritia.ui.activity.DetailActivity
import com.renritia.ui.activity.MainEHActivity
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
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.util.DataSource
import java.io.IOException

/** Jobs 13 and 14: the rewarded video (SDK or local ad), splash, express and interstitial ads. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private lateinit var server: Server
    /**
     * Every activity built is added here so that tearDown can take it through pause, stop and
     * destroy, and none outlives its test.
     */
    private val controllers = mutableListOf<ActivityController<*>>()
    /**
     * Filled in the order the ads report; tests compare the whole list, so an extra or missing
     * outcome fails them.
     */
    private val outcomes = mutableListOf<AdOutcome>()
    private val app get() = RuntimeEnvironment.getApplication()
    private val callback = object : AdCallback {
        override fun onOutcome(outcome: AdOutcome) {
            outcomes += outcome
        }
    }

    @Before fun setUp() {
        TestSupport.playableMedia()
        // Cleared before anything reads the device, so values read under another test's shadows
        // are not reused.
        freshDevice()
        UserSession.getInstance().resetCounters()
        // Both stored flags start off; within a test only a server reply or flags() turns them on.
        flags(false)
        server = Server.start()
    }

    @After fun tearDown() {
        controllers.forEach { it.pause().stop().destroy() }
        server.stop()
        freshDevice()
        flags(false)
        // Undoes the empty code that the failed-load test sets.
        AdLoader.setCode(null)
        // Clears the host so the next test starts without one.
        ServerConfig.getInstance().setHost("")
    }

    @Test fun feedbackRowPlaysTheSdkVideoReportsItAndHandsTheOutcomeBack() {
        // phone() makes the device pass the risk checks, so the SDK video is chosen over the local
        // ad.
        phone()
        // With offline content the main activity keeps its tabs instead of handing over to the
        // online home.
        server.setConfig("online_content_enabled", "0")
        val main = TestSupport.launch().also { controllers += it }.get()
        TestSupport.longMedia()
        // The pager showing is the sign that the welcome has handed over to the tabs.
        assertTrue(TestSupport.waitFor(30) { main.findViewById<View>(R.id.view_pager).isShown })
        main.findViewById<View>(R.id.nav_user).performClick()
        TestSupport.idle(500)
        // Opening the user tab shows an interstitial first.
        assertTrue(interstitial(main))
        TestSupport.idle(500, 8)
        // Older starts are dropped so that open() finds the ad screen started by the next click.
        shadowOf(app).clearNextStartedActivities()
        main.findViewById<View>(R.id.idUpperM).performClick()
        val ad = open(AdVideoActivity::class.java)
        // The stand-in's video is an "Ad" view laid over the ad screen while it plays: a tap on it is the ad's click.
        assertTrue(TestSupport.waitFor { find(ad.window.decorView, "Ad") != null })
        find(ad.window.decorView, "Ad")!!.performClick()
        assertTrue(TestSupport.waitFor { ad.isFinishing })
        // The caller (the user tab) shows the interstitial once the video's outcome reaches it.
        assertTrue(TestSupport.waitFor { interstitial(main) })
        // One watched video gives exactly one reward.
        assertEquals(1, UserSession.getInstance().getRewardCount())
        assertTrue(TestSupport.waitFor { server.reports("ad/report_impressions").size == 1 })
        val impression = server.reports("ad/report_impressions")[0]
        assertEquals("b_reward_1", impression["placement_id"])
        assertTrue(TestSupport.waitFor { server.reports("ad/ad_click").size == 1 })
        val click = server.reports("ad/ad_click")[0]
        // The click carries the same placement and show id as the impression, which ties both
        // reports to one showing.
        assertEquals(listOf("b_reward_1", impression["show_id"]), listOf(click["placement_id"], click["show_id"]))
        // Written as a lambda so that each call reads the server's reports anew.
        val events = { server.reports("content/report_data").map { it["event"] } }
        assertTrue(TestSupport.waitFor { events().containsAll(listOf("play_video", "play_video_complete")) })
        // The reward has reported the completion: the close that follows reports it no more.
        TestSupport.idle(500, 4)
        // Exactly one completion event; a second one would mean the close reported it again.
        assertEquals(1, events().count { it == "play_video_complete" })
    }

    @Test fun aSplashLoadedAfterItsTimeoutAndASecondInterstitialOfOneLoaderShowNothing() {
        // A bare FragmentActivity is enough to host these ad views.
        val screen = host()
        val splash = AdSplash(screen)
        splash.loadAd(callback)
        // The SDK's own timeout reaches the caller before the ad has loaded.
        splash.onAdLoadTimeout()
        TestSupport.idle(300)
        // The timeout outcome carries the adTimeout text from the app's data, and it is the only
        // outcome.
        assertEquals(listOf(AppState.getInstance().appJson.adTimeout), outcomes.map { it.message })
        // Nothing is added to the splash after its timeout.
        assertEquals(0, splash.childCount)
        val loader = InterstitialLoader()
        // Two shows with zero delay on one loader; the count below expects a single "Ad" view, so
        // the second show adds nothing.
        repeat(2) {
            loader.scheduleShow(screen, 0)
            TestSupport.idle(300)
        }
        val content = screen.findViewById<ViewGroup>(android.R.id.content)
        assertEquals(1, (0 until content.childCount).count { (content.getChildAt(it) as? TextView)?.text == "Ad" })
    }

    @Test fun localAdsPlayerWaitsWhilePreparingSkipsARefusedSourceAndItsBlurKeepsEachColumn() {
        // Each player follows the platform's state rules: a call that its state does not allow fails.
        ShadowMediaPlayer.setCreateListener { _, shadow -> shadow.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.ASSERT }
        TestSupport.longMedia()
        val intent = Intent(app, VideoActivity::class.java).putExtra("style", 2)
        val video = Robolectric.buildActivity(VideoActivity::class.java, intent).create().start().resume().also { controllers += it }.get()
        // Resumed while its video prepares, the screen leaves the start to onPrepared.
        val shown = shadowOf(video.videoPlayer!!.mediaPlayer)
        // The player is still preparing after resume; a start now would fail under the ASSERT
        // behaviour set above.
        assertEquals(ShadowMediaPlayer.State.PREPARING, shown.state)
        // Silent from here on, so later calls on this player that its state does not allow do not
        // fail the test.
        shown.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.SILENT
        val unreachable = Uri.parse("http://ad.invalid/video.mp4")
        // Setting this data source now throws IOException, which preparePlayer must handle.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, unreachable), IOException("unreachable"))
        val player = VideoPlayer(app).apply { setDataSource(unreachable) }
        player.preparePlayer()
        // A refused source leaves no MediaPlayer behind.
        assertNull(player.mediaPlayer)
        // Black on the left half, white on the right: the right edge stays white through the blur.
        val cover = Bitmap.createBitmap(200, 2, Bitmap.Config.ARGB_8888)
        // The column is it % 200: columns 0 to 99 are black and 100 to 199 white, in both rows.
        cover.setPixels(IntArray(400) { if (it % 200 < 100) Color.BLACK else Color.WHITE }, 0, 200, 0, 0, 200, 2)
        ImageAdView(video).blurBitmap(cover)
        // Pixel (199, 0) lies 100 columns from the black half; a blur that mixed columns across
        // the whole width would turn it grey.
        assertEquals(Color.WHITE, cover.getPixel(199, 0))
    }

    @Test fun splashInTheWelcomeDelayedInterstitialAndExpressInTheDetail() {
        val welcome = TestSupport.launch().also { controllers += it }.get()
        // The splash sits in the welcome screen's own layout.
        val splash = welcome.findViewById<AdSplash>(R.id.ad_splash)
        // The splash has shown once its only text is "Ad".
        assertTrue(TestSupport.waitFor(30) { TestSupport.texts(splash) == listOf("Ad") })
        // Counting up to the unlock limit keeps the unlock screen from opening, so the next
        // started screen is the home.
        repeat(UserSession.getInstance().getUnlockVipCount()) { UserSession.getInstance().incrementCurrentCount() }
        // The splash's outcome ends the welcome, which hands over to the online home.
        assertTrue(TestSupport.waitFor { welcome.isFinishing })
        val home = open(MainEHActivity::class.java)
        // There is no interstitial at first, because it is delayed.
        assertFalse(interstitial(home))
        TestSupport.idle(1000, 4)
        // After the idling, the delayed interstitial is the top view of the content.
        assertTrue(interstitial(home))
        val list = home.findViewById<RecyclerView>(R.id.recyclerView)
        // More than one row is needed, since row 1 is clicked.
        assertTrue(TestSupport.waitFor { list.childCount > 1 })
        list.getChildAt(1).performClick()
        val express = open(DetailActivity::class.java).findViewById<AdExpress>(R.id.ad_express)
        // The express ad shows its text and a close mark.
        assertTrue(TestSupport.waitFor { TestSupport.texts(express) == listOf("Ad", "×") })
        find(express, "×")!!.performClick()
        // The close mark removes the whole ad and leaves no text.
        assertEquals(emptyList<String>(), TestSupport.texts(express))
    }

    @Test fun localAdOnARiskyDeviceHoldsCloseUntilTheCountdownAndRewardsOnce() {
        HostChecker(null).run()
        // Without phone(), the default test device does not pass the risk checks, so show leads
        // through the ad screen to the local video screen.
        AdLoader.show(host(), callback)
        open(AdVideoActivity::class.java)
        val ad = open(VideoActivity::class.java)
        // Takes whichever of the two controls the layout has.
        val close = ad.findViewById(VR.id.close_button) ?: ad.findViewById<View>(VR.id.skip_text)
        // The countdown text is shown while the reward is held.
        assertTrue(TestSupport.texts(ad.window.decorView).contains("5秒后可领取奖励"))
        val download = ad.findViewById<TextView>(VR.id.download_button)
        download.performClick()
        TestSupport.idle(1000, 3)
        close.performClick()
        // Three seconds in, the close is still held and the screen stays.
        assertFalse(ad.isFinishing)
        // The download click has started a download, which the button's text shows.
        assertTrue(download.text.startsWith("下载中"))
        TestSupport.idle(1000, 3)
        close.performClick()
        // Once the countdown has passed, these clicks end with the screen finishing.
        close.performClick()
        assertTrue(ad.isFinishing)
        // A single successful, rewarded outcome despite the repeated close clicks.
        assertEquals(listOf(true to true), outcomes.map { it.isSuccess to it.rewarded })
        assertEquals(1, UserSession.getInstance().getRewardCount())
        assertTrue(TestSupport.waitFor { server.reports("local_video_ad_play/report").isNotEmpty() })
        // The report marks this showing with local_intercept "1".
        assertEquals("1", server.reports("local_video_ad_play/report")[0]["local_intercept"])
    }

    @Test fun limitAdReplyHoldsTheGatesAndSendsEvenAPhoneToTheLocalAd() {
        phone()
        HostChecker(null).run()
        // limit_ad "1" in a reply makes the app store "status" true.
        server.setConfig("limit_ad", "1")
        // The reply to this report stores "status", as the wait below checks.
        AdReporter.reportAdWithoutInfo("receive_vip")
        assertTrue(TestSupport.waitFor { MmkvStore.getBoolean("status", false) == true })
        val screen = host()
        AdSplash(screen).loadAd(callback)
        AdExpress(screen).loadAd(callBack = callback)
        // With "status" set, the splash, the express ad and this show without a callback are all
        // refused.
        AdLoader.show(screen)
        TestSupport.idle(300)
        assertFalse(interstitial(screen))
        val text = AppState.getInstance().appJson.adSupport
        // Two outcomes carry the adSupport text, one from the splash and one from the express ad;
        // the show without a callback adds none.
        assertEquals(listOf(text, text), outcomes.map { it.message })
        AdLoader.show(screen, callback)
        open(AdVideoActivity::class.java)
        // open() throws unless these starts happened, so these lines assert that the rewarded show
        // still reaches the local ad on a store phone.
        open(VideoActivity::class.java)
    }

    @Test fun aFailedLoadShowsWhyAndItsCloseReportsNoReward() {
        // An empty code makes the load fail.
        AdLoader.setCode("")
        AdLoader.show(host(), callback)
        val ad = open(AdVideoActivity::class.java)
        // The failure screen shows the adEmpty text.
        assertEquals(AppState.getInstance().appJson.adEmpty, ad.findViewById<TextView>(R.id.tv_message).text)
        ad.findViewById<View>(R.id.tv_close).performClick()
        // Closing gives one unsuccessful outcome and no reward.
        assertEquals(listOf(false), outcomes.map { it.isSuccess })
        assertEquals(0, UserSession.getInstance().getRewardCount())
    }

    @Test fun reportsNameTheirFieldsFromAdReportAndTheReplySetsAdVirtual() {
        HostChecker(null).run()
        server.setConfig("virtual_advert", "1")
        // adReport is a list of field names; both reports are read through indexes into it, so its
        // order decides which key each value is sent under.
        val names = AppState.getInstance().appJson.adReport!!
        val info = ATAdInfo("b_reward_1")
        AdReporter.reportAdEvent("play_video", 1.5, 2, info, null)
        AdReporter.reportAdImpression(info, "Main", null)
        assertTrue(TestSupport.waitFor { listOf("content/report_data", "ad/report_impressions").all { server.reports(it).isNotEmpty() } })
        val event = server.reports("content/report_data")[0]
        // Names 0 to 6 of the event hold the event name, the 1.5 and 2 passed in as text, and the
        // show id at index 4.
        assertEquals(listOf("play_video", "1.5", "2", "9", info.showId, "0", "0"), (0..6).map { event[names[it]] })
        val impression = server.reports("ad/report_impressions")[0]
        // The impression reuses name 4 for the show id and name 1 for a value sent as "0.0", and
        // ends with the screen name passed in.
        assertEquals(listOf("b_reward_1", "0", "0.0", info.showId, "0", "stand-in", "Main"),
            listOf(7, 8, 1, 4, 9, 10, 12).map { impression[names[it]] })
        // virtual_advert "1" in a reply stores "ad_virtual" true.
        assertTrue(TestSupport.waitFor { MmkvStore.getBoolean("ad_virtual", false) == true })
    }

    /**
     * Sets both stored ad flags together; setUp and tearDown turn both off.
     */
    private fun flags(on: Boolean) {
        MmkvStore.putBoolean("status", on)
        MmkvStore.putBoolean("ad_virtual", on)
    }

    /** A store-installed phone: the build fields, sensors, OAID and installer RiskAssessor reads. */
    private fun phone() {
        ShadowBuild.setBrand("Xiaomi")
        ShadowBuild.setManufacturer("Xiaomi")
        ShadowBuild.setHardware("qcom")
        ShadowBuild.setFingerprint("Xiaomi/venus/venus:13/TKQ1/V14:user/release-keys")
        MmkvStore.putString("oaid", "oaid-1")
        shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, "com.android.vending", "com.android.vending")
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        // Twelve sensors, so the sensor count does not count against the device.
        repeat(12) { sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)) }
    }

    /**
     * Each call builds a new activity through setup and keeps its controller for tearDown.
     */
    private fun host(): Activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().also { controllers += it }.get()

    /** Builds the activity that the app started last, which must be a [cls]. */
    private fun <T : Activity> open(cls: Class<T>): T {
        TestSupport.idle(300)
        // Takes started intents one by one until one names cls, so earlier ones of other classes
        // are used up; with none left, first throws NoSuchElementException.
        val intent = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == cls.name }
        return Robolectric.buildActivity(cls, intent).setup().also { controllers += it }.get()
    }

    /** The stand-in interstitial: an "Ad" view laid over the activity's content. */
    private fun interstitial(activity: Activity): Boolean {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // Only the last child counts; with no children, getChildAt(-1) gives null and the answer
        // is false.
        return (content.getChildAt(content.childCount - 1) as? TextView)?.text == "Ad"
    }

    /**
     * Searches depth first, the view itself before its children in order, and gives null when
     * nothing matches.
     */
    private fun find(root: View, text: String): View? = if (root is TextView && root.text == text) root
        else (0 until ((root as? ViewGroup)?.childCount ?: 0)).firstNotNullOfOrNull { find((root as ViewGroup).getChildAt(it), text) }

    /** The collector keeps its first map for the whole process: drop it so this test's device is read. */
    private fun freshDevice() =
        DeviceInfo::class.java.getDeclaredField("cache").apply { isAccessible = true }.set(null, null)
}
