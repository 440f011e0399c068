/*
 * Robolectric tests of the task prompt that opens while a rewarded ad is requested, and of the CPA
 * and CPM task screens it starts. Each test runs against its own local backend.Server. Before each
 * test, the reward counters, the task cache, the last opened package and FileProvider's static
 * root cache are cleared. The tests drive the flow through shadows: installs are faked on the
 * shadow package manager, and leaving a screen is a pause and resume with the system clock moved
 * forward in between. Started screens are read off the application's queue of started intents.
 * Server and MMKV settings such as virtual_advert decide which branch the app takes.
 */
package com.renritia.task

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import ads.AdLoader
import app.session.UserSession
import app.util.AppHelper
import app.util.MmkvStore
import com.elrinor.video.activity.VideoActivity
import com.renritia.TestSupport
import com.renritia.TestSupport.idle
import com.renritia.TestSupport.texts
import com.renritia.TestSupport.waitFor
import com.renritia.ads.widgets.AdVideoActivity
import com.renritia.jetbrains.R
import com.renritia.task.ui.activity.TaskCpaActivity
import com.renritia.task.ui.activity.TaskCpmActivity
import com.renritia.task.ui.dialog.TaskInterceptDialog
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import task.cache.TaskCacheManager
import java.io.File
import java.time.Duration

/**
 * Job 15: the task prompt that opens beneath a rewarded ad on every popup_cpm_num-th reward, and the CPA and CPM
 * tasks it leads to. The task packages are instrumented so that their wall-clock reads follow Robolectric's clock,
 * which the tests move on while the user is in the task's app.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["app.session", "task.cache", "com.renritia.task"])
class TaskTest {
    /**
     * Nullable so that stop() still runs when start threw before assigning it.
     */
    private var server: backend.Server? = null
    /**
     * A getter, so each use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The package the CPA task asks the user to install. theTaskScreenFollowsTheTaskMode shows the
     * server's daily task naming it, and the tests install it under this name.
     */
    private val partner = "com.renritia.partner"

    @Before
    fun start() {
        // Each test gets its own server, which stop() shuts down.
        server = backend.Server.start()
        TestSupport.playableMedia()
        // Counters, the task cache and lastPackage live in singletons and in MMKV, which outlive a
        // test. Each is reset here; lastPackage goes back to the empty string that the CPM test
        // expects after completion.
        UserSession.instance.resetCounters()
        TaskCacheManager.reset()
        MmkvStore.putString("lastPackage", "")
        // FileProvider keeps its roots for the JVM; each test has its own files folders, as a new install would.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @After
    fun stop() {
        server?.stop()
    }

    /** Rewards until the next rewarded ad is the popup_cpm_num-th (3 in the app's and the server's config). */
    private fun rewardsSoFar(n: Int) = repeat(n) { UserSession.instance.incrementRewardCount() }

    /** The next screen the app started, skipping others (the delayed VIP screen, the ad beneath the prompt). */
    private fun next(cls: Class<*>): Intent {
        // Walks the queue and discards every intent not for cls. If the queue runs out first, the
        // !! below throws.
        var intent = shadowOf(app).nextStartedActivity
        while (intent != null && intent.component?.className != cls.name) intent = shadowOf(app).nextStartedActivity
        return intent!!
    }

    /** The system installs [pkg] with a launcher screen, as the installer does when the user confirms. */
    private fun install(pkg: String) {
        val pm = shadowOf(app.packageManager)
        // Registering a PackageInfo with its ApplicationInfo makes package-manager lookups find
        // the package.
        pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = ApplicationInfo().apply { packageName = pkg } })
        val main = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(main)
        // The MAIN/LAUNCHER filter gives the package a screen that a launch intent can resolve to,
        // which the tests then see started.
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    /** The user leaves the task screen for [minutes] (in the opened app) and comes back. */
    private fun away(screen: ActivityController<*>, minutes: Long = 0) {
        // pause then resume runs the screen's lifecycle callbacks, and the tests read the step
        // labels after the resume. The clock moves only while paused, which stands for the time
        // spent in the other app.
        screen.pause()
        ShadowSystemClock.advanceBy(Duration.ofMinutes(minutes))
        screen.resume()
    }

    private fun label(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Stores the server's virtual_advert; the server is given the same setting, as its answers to the ad reports store it again. */
    private fun adVirtual(on: Boolean) {
        server!!.setConfig("virtual_advert", if (on) "1" else "0")
        MmkvStore.putBoolean("ad_virtual", on)
    }

    /** A host screen that asks for a rewarded ad while the prompt is due; [virtual] = the server's virtual_advert. */
    private fun prompt(virtual: Boolean): Dialog {
        adVirtual(virtual)
        // Brings the count to 3. The first test shows this is the count at which a rewarded-ad
        // request opens the prompt; at 2 it does not.
        rewardsSoFar(3)
        // A plain AppCompatActivity hosts the dialog; no screen of the app itself is needed.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The empty callback ignores the ad's outcome, since the caller only wants the dialog the
        // request opens.
        AdLoader.load(host, object : adcallback.AdCallback {})
        // The cast fails the test when no dialog was shown, or when the latest dialog is of
        // another type.
        return ShadowDialog.getLatestDialog() as TaskInterceptDialog
    }

    /** Taps [step] and records each label that it shows from then on. */
    private fun tapAndRecord(step: TextView): List<String> {
        val shown = mutableListOf<String>()
        // The watcher is added before the click so every label set from the click on is captured,
        // repeats included. Only afterTextChanged records, because it sees the finished text.
        step.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { shown += s.toString() }
        })
        // The returned list keeps growing after this returns, as the work started by the click
        // updates the label. That is why callers poll it with waitFor.
        step.performClick()
        return shown
    }

    /**
     * Starts the CPA screen directly with the extras the prompt sends, so a test can choose any
     * download URL.
     */
    private fun cpa(path: String) = Robolectric.buildActivity(TaskCpaActivity::class.java,
        Intent(app, TaskCpaActivity::class.java).putExtra("pkg", partner).putExtra("path", path).putExtra("type", "每日")).setup()

    @Test
    fun promptOnTheThirdRewardLeadsToTheCpaTaskThatCompletesAfterUse() {
        // With online content off, the launcher ends on MainActivity's own tabs, which the launch
        // below waits for.
        server!!.setConfig("online_content_enabled", "0")
        server!!.setConfig("virtual_advert", "1")
        val main = TestSupport.launch()
        assertTrue(waitFor(30) { main.get().findViewById<View>(R.id.view_pager).isShown })
        main.get().findViewById<View>(R.id.nav_user).performClick()
        // The user tab holds the watch button; four 300 ms rounds give its page time to build.
        idle(300, 4)
        val watch = main.get().findViewById<View>(R.id.idUpperM)
        // With two rewards so far, the click asks for an ad but no prompt dialog appears.
        rewardsSoFar(2)
        watch.performClick()
        assertNull(ShadowDialog.getLatestDialog())
        // The third reward makes the next click the one the prompt is due on.
        rewardsSoFar(1)
        watch.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(listOf("完成任务 领取VIP", "完成下方任意一个任务，即可立即解锁全部章节", "1. 点击下方任务按钮", "2. 按提示下载并安装应用",
            "3. 打开应用并体验15分钟以上", "4. 返回本页，奖励自动发放", "每日任务", "每周任务"), texts(dialog.window!!.decorView))
        // The rewarded ad is still started beneath the prompt. This checks that it was started and
        // takes its intent off the queue.
        next(AdVideoActivity::class.java)

        // tv_task_type1 is the daily task; it starts the CPA screen, which is built from the
        // intent the app sent.
        dialog.findViewById<View>(R.id.tv_task_type1).performClick()
        val screen = Robolectric.buildActivity(TaskCpaActivity::class.java, next(TaskCpaActivity::class.java)).setup()
        val cpa = screen.get()
        assertEquals("每日任务", texts(cpa.findViewById(R.id.tools_bar)).first())
        val shown = tapAndRecord(cpa.findViewById(R.id.tv_step1_button))
        // The label passes through the download's progress, 100% included, and ends on the install
        // label once the APK is saved.
        assertTrue(waitFor { shown.lastOrNull() == "安装" })
        assertTrue(shown.contains("100%"))
        // The installer is the next screen started: an ACTION_VIEW of the APK, with the
        // package-archive MIME type, served through the app's own FileProvider authority.
        val installer = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, installer.action)
        assertEquals("application/vnd.android.package-archive", installer.type)
        assertEquals("${app.packageName}.gdt.fileprovider", installer.data!!.authority)

        // The package is installed first. The pause and resume then let the screen see it, so step
        // one reads done and step two becomes the one to do.
        install(partner)
        away(screen)
        assertEquals("已完成", label(cpa, R.id.tv_step1_button))
        assertEquals("去完成", label(cpa, R.id.tv_step2_button))
        cpa.findViewById<View>(R.id.tv_step2_button).performClick()
        // Step two launches the installed package.
        assertEquals(partner, shadowOf(app).nextStartedActivity.component!!.packageName)
        // Sixteen minutes away is more than the 15 minutes of use that the prompt's third
        // instruction names.
        away(screen, 16)
        // Completion finishes the screen, raises the reward count from 3 to 4 and closes the
        // prompt, which stayed open until then.
        assertTrue(cpa.isFinishing)
        assertEquals("恭喜每日已匹配", ShadowToast.getTextOfLatestToast())
        assertEquals(4, UserSession.instance.rewardCount)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun theTaskScreenFollowsTheTaskMode() {
        val dialog = prompt(true)
        // The daily tap carries the server's package, APK URL and type as extras.
        dialog.findViewById<View>(R.id.tv_task_type1).performClick()
        val cpa = next(TaskCpaActivity::class.java)
        assertEquals(listOf(partner, "http://127.0.0.1:18080/apk/partner.apk", "每日"),
            listOf("pkg", "path", "type").map { cpa.getStringExtra(it) })
        install(partner)
        // The weekly task starts the CPM screen with its own type, and the prompt stays showing
        // behind it.
        dialog.findViewById<View>(R.id.tv_task_type2).performClick()
        assertEquals("每周", next(TaskCpmActivity::class.java).getStringExtra("type"))
        assertTrue(dialog.isShowing)
    }

    @Test
    fun withNoAdReadyThePromptGrantsTheRewardAtOnce() {
        // With virtual_advert off, the weekly tap grants the reward at once: the count goes from 3
        // to 4 and the prompt closes.
        val dialog = prompt(false)
        dialog.findViewById<View>(R.id.tv_task_type2).performClick()
        assertEquals("每周任务已完成，奖励已发放", ShadowToast.getTextOfLatestToast())
        assertEquals(4, UserSession.instance.rewardCount)
        assertFalse(dialog.isShowing)
        // generateSequence drains the whole queue and checks that no task screen was among the
        // started screens.
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.component?.className?.contains("Task") == true })
    }

    @Test
    fun aFailedDownloadLeavesTheFirstStepToRetry() {
        // The server serves no file at this path, so the download fails.
        val screen = cpa("http://127.0.0.1:18080/apk/missing.apk")
        // Drops the intents from setup so that the null check below sees only what the tap
        // started.
        shadowOf(app).clearNextStartedActivities()
        // start, the click's own redraw, then the download's end
        val shown = tapAndRecord(screen.get().findViewById(R.id.tv_step1_button))
        // Three label changes: the downloading label, the click's own redraw, then the label after
        // the failure.
        assertTrue(waitFor { shown.size == 3 })
        assertEquals(listOf("下载中", "去完成", "去完成"), shown)
        // No installer was started, the partner package is not installed and no .apk is left in
        // download folder 1.
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(AppHelper.isAppInstalled(partner))
        assertTrue(File(AppHelper.getDownloadDir(1)).listFiles()!!.none { it.name.endsWith(".apk") })
    }

    /** The CPM screen, whose opening starts the task's rewarded video (the local ad, as the server asks). */
    private fun cpm(): ActivityController<TaskCpmActivity> {
        adVirtual(true)
        // setup() opens the screen, which at once starts the task's rewarded video.
        return Robolectric.buildActivity(TaskCpmActivity::class.java, Intent(app, TaskCpmActivity::class.java).putExtra("type", "每周")).setup()
    }

    /** Plays the ad that [intent] opens (one of the styles, at random): taps its download, waits out its countdown, closes it. */
    private fun watchTaskAd(intent: Intent) {
        // AdVideoActivity starts VideoActivity, which holds the playable ad; next takes that
        // intent.
        Robolectric.buildActivity(AdVideoActivity::class.java, intent).setup()
        val ad = Robolectric.buildActivity(VideoActivity::class.java, next(VideoActivity::class.java)).setup().get()
        // The download tap is what makes this a clicked ad; aClickedAdWhoseNetworkSavesNoApk
        // depends on it.
        ad.adView!!.downloadButton!!.performClick()
        // Seven one-second rounds run out the ad's countdown so that its close or skip control is
        // there.
        idle(1000, 7)
        (ad.findViewById(com.elrinor.video.R.id.close_button) ?: ad.findViewById<View>(com.elrinor.video.R.id.skip_text)).performClick()
    }

    /**
     * The labels of the three steps, top to bottom.
     */
    private fun steps(a: Activity) = listOf(R.id.tv_step1_button, R.id.tv_step2_button, R.id.tv_step3_button).map { label(a, it) }

    @Test
    fun cpmStepsFollowTheAdTheNetworksApkTheInstallAndUse() {
        val screen = cpm()
        val cpm = screen.get()
        // Opening the CPM screen starts the ad with taskIntercept set.
        val intercept = next(AdVideoActivity::class.java)
        assertTrue(intercept.getBooleanExtra("taskIntercept", false))
        watchTaskAd(intercept)
        // 1: the ad played; its reward is the task's, not the ad's
        away(screen)
        assertEquals(listOf("已完成", "去完成", "去完成"), steps(cpm))
        assertEquals(0, UserSession.instance.rewardCount)
        // 1: the clicked ad's network saved its APK: a tap installs it
        File(app.getExternalFilesDir(null), "Download/tx/game.apk").apply { parentFile!!.mkdirs(); writeText("apk") }
        // The resume makes the screen look again, and it finds the saved APK.
        away(screen)
        cpm.findViewById<View>(R.id.tv_step1_button).performClick()
        // Tapping step one now opens the installer with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).nextStartedActivity.action)
        // 2: installed while the user was in the installer: a tap opens it
        screen.pause()
        install("com.renritia.game")
        screen.resume()
        assertEquals(listOf("已完成", "已完成", "去完成"), steps(cpm))
        cpm.findViewById<View>(R.id.tv_step2_button).performClick()
        assertEquals("com.renritia.game", shadowOf(app).nextStartedActivity.component!!.packageName)
        // 3: used long enough
        away(screen, 16)
        // Completion after sixteen minutes away finishes the screen, grants the one reward and
        // sets lastPackage back to the empty string.
        assertTrue(cpm.isFinishing)
        assertEquals("恭喜每周已匹配", ShadowToast.getTextOfLatestToast())
        assertEquals(1, UserSession.instance.rewardCount)
        assertEquals("", MmkvStore.getString("lastPackage"))
    }

    @Test
    fun aClickedAdWhoseNetworkSavesNoApkCompletesTenSecondsLater() {
        val screen = cpm()
        watchTaskAd(next(AdVideoActivity::class.java))
        // Right after the ad, the resume does not complete the task.
        away(screen)
        assertFalse(screen.get().isFinishing)
        // Moving the clock 4 s more between two resumes turns an unfinished screen into a finished
        // one. Completion here depends only on elapsed time, not on any further step.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4))
        away(screen)
        assertTrue(screen.get().isFinishing)
        assertEquals(1, UserSession.instance.rewardCount)
    }
}
