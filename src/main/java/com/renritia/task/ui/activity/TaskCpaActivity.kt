/*
 * Walks the user through a two-step task: install the app whose package comes in the launching
 * intent, then use it long enough. initView reads the type, pkg and path extras, fills the texts
 * from AppState's appJson and sends both step buttons to onClick. onClick and onResume both ask
 * getStatus for a code and pass it to update, which sets the labels, the selection and the
 * progress image offset, and calls finishTask once the code reaches 2. While the app is not
 * installed, a click starts an ApkDownloader; its listener callbacks rewrite the step1Button label
 * and start the install on success.
 */
package com.renritia.task.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.renritia.base.BaseActivity
import com.renritia.jetbrains.R
import com.renritia.ui.widgets.HandelImage
import com.renritia.ui.widgets.ToolsBar
import app.session.AppState
import app.session.UserSession
import app.util.ApkDownloader
import app.util.AppHelper
import app.util.DisplayUtil
import app.util.EventCenter
import app.util.TextChecks
import app.util.TextHelper
import app.util.ToastHelper
import java.io.File

/**
 * Activity: CPA Activity
 */
class TaskCpaActivity : BaseActivity(), View.OnClickListener, ApkDownloader.DownloadListener {

    /**
     * type fills the %s placeholders in the title, subtitle and finish toast, pkg is the package
     * checked and launched, and path is the download source given to ApkDownloader.
     */
    private var type: String? = null
    private var pkg: String? = null
    private var path: String? = null

    private var step1Button: TextView? = null
    /**
     * Holds only the latest downloader, so that the next click and onDestroy can cancel it.
     */
    private var downloader: ApkDownloader? = null

    /**
     * Compared with AppState.instance.foregroundMin: with 15, an installed app at 14 minutes stays
     * at status 1 and reaches 2 at 15.
     */
    private var requiredForegroundMin: Int = 15

    override fun onError(code: Int, error: String?, url: String?) {
        // A failure puts back the starting label, so clicking again runs the not-installed branch
        // and starts a new download.
        step1Button?.setText("去完成")
    }

    override fun onDownloadStart() {
        step1Button?.setText("下载中")
    }

    override fun onSuccess(file: File, url: String?) {
        step1Button?.setText("安装")
        AppHelper.installApk(file)
    }

    override fun onProgress(current: Int, total: Int, progress: Int, url: String?) {
        // The progress value is shown as the label itself, e.g. 42 becomes "42%".
        step1Button?.setText("${progress}%")
    }

    override fun getLayoutId() = R.layout.activity_task_cpa

    override fun initView(savedInstanceState: Bundle?) {
        applyStatusBarStyle()

        type = intent.getStringExtra("type")
        pkg = intent.getStringExtra("pkg")
        path = intent.getStringExtra("path")

        // Without a package there is nothing to check or launch; the return is needed because
        // finish does not stop the rest of initView from running.
        if (TextChecks.isEmpty(pkg)) {
            ToastHelper.showToast("必要信息错误")
            finish()
            return
        }

        val app = AppState.instance.appJson

        val toolsBar = findViewById<ToolsBar>(R.id.tools_bar)

        toolsBar.setOnToolsBarListener(object : ToolsBar.OnBackListener {
            override fun onBack() {
                finish()
            }
        })
        // A missing appJson gives an empty format string, so the title ends up empty instead of
        // throwing.
        toolsBar.setTitle(String.format(app?.cpmTitle ?: "", type))

        findViewById<TextView>(R.id.tv_subtitle).apply {
            // The subtitle format gets a fixed 3 as its first argument and the type as its second.
            text = String.format(app?.cpmSubtitle ?: "", 3, type)
        }
        findViewById<TextView>(R.id.tv_tips).apply {
            text = app?.cpmTips
        }
        findViewById<TextView>(R.id.tv_step1_desc).apply {
            text = app?.cpaStep1
        }
        findViewById<TextView>(R.id.tv_step2_desc).apply {
            text = app?.cpaStep2
        }

        findViewById<TextView>(R.id.tv_status).apply {
            text = TextHelper.fromHtml(String.format(app?.cpmStatus ?: "", 3))
        }

        step1Button = findViewById(R.id.tv_step1_button)
        val step2Button = findViewById<TextView>(R.id.tv_step2_button)

        // Both buttons share one handler, and onClick ignores which view was tapped, so either
        // button acts on the current status.
        step1Button?.setOnClickListener(this@TaskCpaActivity)
        step2Button.setOnClickListener(this@TaskCpaActivity)

        // These starting labels are overwritten by the update call that onResume makes right after
        // initView.
        step1Button?.setText("去完成")
        step2Button.setText("去完成")
    }

    override fun onClick(v: View?) {
        // true lets getStatus act (launch or download) as well as compute the code.
        val status = getStatus(true)

        update(status)
    }

    override fun onDestroy() {
        // A click cancels the downloader it replaces, so only the one in the field is left.
        downloader?.cancelDownload()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Recomputes without side effects on every return, e.g. from the installer or the launched
        // app, so the task can finish without a click.
        val status = getStatus(false)

        update(status)
    }

    // 0: not installed, 1: installed, 2: installed and used long enough
    fun getStatus(isClick: Boolean): Int {
        val isInstalled = AppHelper.isAppInstalled(pkg)
        val foregroundMin = AppState.instance.foregroundMin

        // E.g. installed with foregroundMin 20 gives 2, and installed with 10 gives 1.
        return if (isInstalled && foregroundMin >= this@TaskCpaActivity.requiredForegroundMin) {
            2
        }

        else if (isInstalled) {
            if (isClick) {
                AppHelper.launchApp(pkg)
            }

            1
        }

        else {
            if (isClick) {
                // Each click while not installed cancels the earlier download and starts a new
                // ApkDownloader. The listener callbacks drive the step1Button label.
                downloader?.cancelDownload()
                downloader = ApkDownloader(this@TaskCpaActivity)
                downloader?.download(
                    path,
                    AppHelper.getDownloadDir(1),
                    this@TaskCpaActivity
                )
            }
            0
        }
    }

    fun finishTask() {
        // The reward count is incremented before finish, and EventCenter receives "task" only
        // after finish has been called.
        val message = String.format("恭喜%s已匹配", type)
        ToastHelper.showToast(message)

        UserSession.instance.incrementRewardCount()
        finish()

        EventCenter.update("task")
    }

    fun update(status: Int) {
        val step1Button = findViewById<TextView>(R.id.tv_step1_button)
        val step2Button = findViewById<TextView>(R.id.tv_step2_button)
        val progressImage = findViewById<HandelImage>(R.id.iv_progress)

        step1Button.text = when (status) {
            1, 2 -> "已完成"
            else -> "去完成"
        }
        step2Button.text = when (status) {
            1 -> "去完成"
            2 -> "已完成"
            else -> "去完成"
        }
        step1Button.isSelected = status == 1 || status == 2
        step2Button.isSelected = status != 1 && status == 2

        // The progress image offset is 66 dp at status 0, 119 dp at 1 and 0 dp at 2, converted to
        // pixels.
        val topMargin = DisplayUtil.dp2px(when (status) {
            1 -> 119f
            2 -> 0f
            else -> 66f
        })

        progressImage.setTopMargin(topMargin, findViewById<ConstraintLayout>(R.id.cl_steps))

        // Since onResume also calls update, this can end the task on a plain return to the screen.
        if (status >= 2) {
            finishTask()
        }
    }
}
