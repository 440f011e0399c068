/*
 * Runs a three-step task that first shows an ad, then expects an app to be installed and used for
 * a while. initView fills the texts from AppState's appJson, loads an ad right away and calls
 * TaskCacheManager.refreshPackages, and onPause calls TaskCacheManager.update. Clicks, and every
 * resume after the first, call getStatus. It builds a code from TaskCacheManager's resolved
 * package, lastCheckTime and cached file plus AppState.instance.foregroundMin, and reports through
 * AdReporter. update turns the code into labels, selection and a progress offset, and calls
 * finishTask at 3.
 */
package com.renritia.task.ui.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.anythink.core.api.ATAdInfo
import com.renritia.base.BaseActivity
import com.renritia.jetbrains.R
import com.renritia.ui.widgets.HandelImage
import com.renritia.ui.widgets.ToolsBar
import adcallback.AdCallback
import adcallback.AdOutcome
import ads.AdLoader
import app.book.AdReporter
import app.session.AppState
import app.session.UserSession
import app.util.AppHelper
import app.util.DisplayUtil
import app.util.EventCenter
import app.util.MmkvStore
import app.util.TextChecks
import app.util.TextHelper
import app.util.ToastHelper
import task.cache.TaskCacheManager

/**
 * Activity: CPM Activity
 */
class TaskCpmActivity : BaseActivity(), View.OnClickListener {
    /**
     * Fills the %s placeholders in the title, subtitle, ad-close tip and finish toast.
     */
    private var type: String? = null

    /**
     * Set by the ad callback on the first successful outcome, so getStatus can return 1 instead of
     * 0 before any package or file exists.
     */
    private var isLoaded = false
    /**
     * Makes the first onResume, which follows initView directly, skip the status check while the
     * first ad is loading.
     */
    private var resumedBefore = false

    /**
     * Foreground minutes needed for status 3, compared with AppState.instance.foregroundMin.
     */
    private var minTime: Int = 15
    /**
     * Milliseconds after lastCheckTime during which the ad branch still applies; once this passes
     * with no package and no cached file, getStatus returns 3.
     */
    private var interval: Long = 10000

    override fun getLayoutId() = R.layout.activity_task_cpm

    override fun initView(savedInstanceState: Bundle?) {
        applyStatusBarStyle()

        type = intent.getStringExtra("type")

        val app = AppState.instance.appJson
        val toolsBar = findViewById<ToolsBar>(R.id.tools_bar)

        toolsBar.setOnToolsBarListener(object : ToolsBar.OnBackListener {
            override fun onBack() {
                finish()
            }
        })
        toolsBar.setTitle(String.format(app?.cpmTitle ?: "", type))

        findViewById<TextView>(R.id.tv_subtitle).apply {
            text = String.format(app?.cpmSubtitle ?: "", 3, type)
        }
        findViewById<TextView>(R.id.tv_tips).apply {
            text = app?.cpmTips
        }
        findViewById<TextView>(R.id.tv_step1_desc).apply {
            text = app?.cpmStep1
        }
        findViewById<TextView>(R.id.tv_step2_desc).apply {
            text = app?.cpmStep2
        }
        findViewById<TextView>(R.id.tv_step3_desc).apply {
            text = app?.cpmStep3
        }

        findViewById<TextView>(R.id.tv_status).apply {
            text = TextHelper.fromHtml(String.format(app?.cpmStatus ?: "", 3))
        }

        val step1Button = findViewById<TextView>(R.id.tv_step1_button)
        val step2Button = findViewById<TextView>(R.id.tv_step2_button)
        val step3Button = findViewById<TextView>(R.id.tv_step3_button)

        step1Button.setOnClickListener(this@TaskCpmActivity)
        step2Button.setOnClickListener(this@TaskCpmActivity)
        step3Button.setOnClickListener(this@TaskCpmActivity)

        step1Button.setText("去完成")
        step2Button.setText("去完成")
        step3Button.setText("去完成")

        // The ad is requested as soon as the screen opens, not on the first click.
        showAd()

        TaskCacheManager.refreshPackages()
    }

    override fun onClick(v: View?) {
        val status = getStatus(true)

        update(status)
    }

    override fun onPause() {
        super.onPause()

        TaskCacheManager.update()
    }

    override fun onResume() {
        super.onResume()

        if (resumedBefore) {
            val status = getStatus(false)

            update(status)
        }

        resumedBefore = true
    }

    // 0: nothing done, 1: ad loaded or apk downloaded, 2: installed, 3: task complete
    private fun getStatus(isClick: Boolean): Int {
        val pkg = TaskCacheManager.resolvePackage()
        val time = TaskCacheManager.lastCheckTime
        // Only meaningful when time is above 0; a time of 0 sends the last branch into the ad path
        // whatever the duration.
        val duration = System.currentTimeMillis() - time
        val foregroundMin = AppState.instance.foregroundMin
        val file = TaskCacheManager.findCachedFile()

        // All three conditions must hold, e.g. a resolved package, time 5000 and foregroundMin 15
        // give 3 and two reports.
        return if (TextChecks.isNotEmpty(pkg) && foregroundMin >= this@TaskCpmActivity.minTime && time > 0) {
            AdReporter.reportAdWithoutInfo("complete_cpm", 0.0, 5, null)
            AdReporter.reportAdWithoutInfo("complete_cpm", 0.0, 6, null)

            3
        }

        else if (TextChecks.isNotEmpty(pkg) && time > 0) {
            if (isClick) {
                AppHelper.launchApp(pkg)
            }
            AdReporter.reportAdWithoutInfo("complete_cpm", 0.0, 4, null)

            2
        }

        else if (file != null && file.exists()) {
            if (isClick) {
                AppHelper.installApk(file)
            }
            AdReporter.reportAdWithoutInfo("complete_cpm", 0.0, 4, null)

            1
        }

        else {
            // E.g. time 0 or a duration of 4000 stays in the ad path, while a duration of 12000
            // skips to 3.
            if (time <= 0 || duration < this@TaskCpmActivity.interval) {
                // Both sub-branches show the ad again on click; isLoaded only decides whether the
                // code is 1 or 0.
                if (isLoaded) {
                    if (isClick) {
                        showAd()
                    }
                    1
                }

                else {
                    if (isClick) {
                        showAd()
                    }
                    0
                }
            }

            else {
                AdReporter.reportAdWithoutInfo("complete_cpm", 0.0, 6, null)

                3
            }
        }
    }

    private fun finishTask() {
        val message = String.format("恭喜%s已匹配", type)
        ToastHelper.showToast(message)

        // Clears the stored "lastPackage" value before the reward is counted and
        // TaskCacheManager.reset runs.
        MmkvStore.putString("lastPackage", "")

        UserSession.instance.incrementRewardCount()
        TaskCacheManager.reset()
        finish()

        EventCenter.update("task")
    }

    private fun update(status: Int) {
        val step1Button = findViewById<TextView>(R.id.tv_step1_button)
        val step2Button = findViewById<TextView>(R.id.tv_step2_button)
        val step3Button = findViewById<TextView>(R.id.tv_step3_button)
        val progressImage = findViewById<HandelImage>(R.id.iv_progress)

        step1Button.text = when (status) {
            1, 2, 3 -> "已完成"
            else -> "去完成"
        }
        step2Button.text = when (status) {
            1 -> "去完成"
            2, 3 -> "已完成"
            else -> "去完成"
        }
        step3Button.text = when (status) {
            1, 2 -> "去完成"
            3 -> "已完成"
            else -> "去完成"
        }
        step1Button.isSelected = status == 1 || status == 2 || status == 3
        // Step 2 is selected at 2 or 3 and step 3 only at 3, so the selection moves forward with
        // the code.
        step2Button.isSelected = status != 1 && (status == 2 || status == 3)
        step3Button.isSelected = status != 1 && status != 2 && status == 3

        // The progress image offset is 66 dp at 0, 119 dp at 1, 180 dp at 2 and 0 dp at 3.
        val topMargin = DisplayUtil.dp2px(when (status) {
            1 -> 119f
            2 -> 180f
            3 -> 0f
            else -> 66f
        })

        progressImage.setTopMargin(topMargin, findViewById<ConstraintLayout>(R.id.cl_steps))

        // Can also fire from onResume, so returning after enough use ends the task without a
        // click.
        if (status >= 3) {
            finishTask()
        }
    }

    fun showAd() {
        AdLoader.loadAd(
            getContext(),
            object : AdCallback {
                override fun onOutcome(outcome: AdOutcome) {
                    // Every outcome first hides the current toast.
                    ToastHelper.hide()

                    // Only the first success flips isLoaded; a failure shows the configured error
                    // text but never sets isLoaded back to false.
                    if (isLoaded.not() && outcome.isSuccess) {
                        isLoaded = true
                    }

                    else if (!outcome.isSuccess) {
                        ToastHelper.showToast(AppState.instance.config.superConfig1?.error)
                    }
                }

                override fun onAdClosed(info: ATAdInfo?, act: Activity?) {
                    // When the ad closes, the type is placed into config.tips.task, which falls
                    // back to an empty format string when absent.
                    val message = String.format(AppState.instance.config?.tips?.task ?: "", type)
                    ToastHelper.showTip(act, message)
                }
            },
            true
        )

        // The report goes out on every showAd call, right after the request and without waiting
        // for its outcome.
        AdReporter.reportAdWithoutInfo("complete_cpm", 0.0, 2, null)
    }
}
