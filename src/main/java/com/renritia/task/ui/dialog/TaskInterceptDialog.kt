/*
 * Shows a centered task prompt whose title, description, four steps and two task buttons come from
 * the app JSON held by AppState, and sends a tapped task to one of two task screens. initView
 * registers the dialog as an EventCenter observer, so a later "task" event closes it. A tap on a
 * task button runs startTaskActivity. When the ad loader is not ready or consent is still needed,
 * the dialog shows a toast, increments the reward count and closes. Otherwise the cached CPM
 * task's mode picks TaskCpaActivity or TaskCpmActivity. Each show() also sends one report to
 * AdReporter.
 */
package com.renritia.task.ui.dialog

import ads.AdLoader
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.renritia.base.BaseDialog
import com.renritia.jetbrains.R
import com.renritia.task.ui.activity.TaskCpaActivity
import com.renritia.task.ui.activity.TaskCpmActivity
import app.book.AdReporter
import app.session.AppState
import app.session.UserSession
import task.cache.TaskCacheManager
import app.util.DisplayUtil
import app.util.EventCenter
import app.util.TextChecks
import app.util.ToastHelper

class TaskInterceptDialog(context: Context) : BaseDialog(context),
    View.OnClickListener,
    EventCenter.EventObserver {

    override fun getLayoutId(): Int {
        return R.layout.dialog_task_intercept
    }

    /**
     * Only the "task" event closes the dialog. After a task screen opens, the dialog stays up
     * until this event arrives or the user closes it.
     */
    override fun onEvent(event: String, data: Any?) {
        if (TextChecks.isEqual("task", event)) {
            dismiss()
        }
    }

    override fun initView() {
        EventCenter.addObserver(this)
        // Centers the window and passes a 44dp value to applyWindowLayout.
        applyWindowLayout(Gravity.CENTER, DisplayUtil.dp2px(44f))

        val json = AppState.getInstance().getAppJson()

        val titleView = findViewById<TextView>(R.id.tv_task_title)
        titleView?.text = json?.taskTitle

        val descView = findViewById<TextView>(R.id.tv_task_describe)
        descView?.text = json?.taskDescribe
        val step1 = findViewById<TextView>(R.id.tv_task_step1)
        step1?.text = json?.taskStep1
        val step2 = findViewById<TextView>(R.id.tv_task_step2)
        step2?.text = json?.taskStep2
        val step3 = findViewById<TextView>(R.id.tv_task_step3)
        step3?.text = json?.taskStep3
        val step4 = findViewById<TextView>(R.id.tv_task_step4)
        step4?.text = json?.taskStep4

        val btn1 = findViewById<TextView>(R.id.tv_task_type1)
        val btn2 = findViewById<TextView>(R.id.tv_task_type2)
        btn1?.text = json?.taskType1
        btn2?.text = json?.taskType2
        btn1?.setOnClickListener(this)
        btn2?.setOnClickListener(this)

        val closeBtn = findViewById<ImageView>(R.id.iv_close)
        closeBtn?.setOnClickListener(this)
    }

    private fun startTaskActivity(type: String) {
        // In this branch no task screen opens. The taskSuccess template gets the tapped label
        // through String.format, and both getAppJson() and taskSuccess must be non-null here.
        if (!AdLoader.isReady() || AppState.getInstance().needsConsent()) {
            ToastHelper.showToast(
                String.format(
                    AppState.getInstance().getAppJson()!!.taskSuccess!!,
                    type
                )
            )
            UserSession.getInstance().incrementRewardCount()
            dismiss()
            return
        }
        val task = TaskCacheManager.getCpmTask()
        // Mode 2 opens TaskCpaActivity and also passes the package and path. Every other mode
        // opens TaskCpmActivity.
        if (2 == task.mode) {
            val intent = Intent(context, TaskCpaActivity::class.java)
            intent.putExtra("pkg", task.packageName)
            intent.putExtra("path", task.path)
            // The label loses its last two characters, so "abcd" becomes "ab". A label shorter
            // than two characters, such as the "" fallback from onClick, makes substring throw.
            intent.putExtra("type", type.substring(0, type.length - 2))
            context.startActivity(intent)
        } else {
            val intent = Intent(context, TaskCpmActivity::class.java)
            intent.putExtra("type", type.substring(0, type.length - 2))
            context.startActivity(intent)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_task_type1 -> startTaskActivity(
                AppState.getInstance().getAppJson()?.taskType1 ?: ""
            )

            R.id.tv_task_type2 -> startTaskActivity(
                AppState.getInstance().getAppJson()?.taskType2 ?: ""
            )

            R.id.iv_close -> dismiss()
        }
    }

    override fun show() {
        super.show()
        // Runs on each show, after super.show(), with fixed values and no ad info.
        AdReporter.reportAdWithoutInfo("complete_cpm", 0.0, 1, null)
    }
}
