/*
 * Profile tab with three action rows. The feedback row loads an ad and shows it when the load
 * returns, while the clear-cache and version rows only show fixed toasts. The nickname, id,
 * version, avatar and express ad are filled in the first time tab position 3 is resumed. adView
 * doubles as the flag that this has already happened, and the ad view is destroyed with the
 * fragment.
 */
package com.renritia.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.renritia.ads.widgets.AdExpress
import com.renritia.base.BaseFragment
import com.renritia.jetbrains.R
import app.session.UserSession
import app.util.AppHelper
import app.util.DisplayUtil
import app.util.ImageLoader
import app.util.ToastHelper
import ads.AdLoader
import adcallback.AdCallback
import adcallback.AdOutcome

/**
 * 我的
 *
 */
class UserFragment : BaseFragment(), View.OnClickListener {
    var adView: AdExpress? = null

    override fun getLayoutId(): Int {
        return R.layout.layoutLowerT
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The root is forced to screen height. The later lookups throw if the layout uses other view
        // types.
        findViewOrThrow<View>(R.id.idLowerA2).layoutParams.height = DisplayUtil.getScreenHeight()
        findViewOrThrow<TextView>(R.id.idUpperR2).text = "会员反馈"
        findViewOrThrow<TextView>(R.id.idUpperP2).text = "清理缓存"
        findViewOrThrow<TextView>(R.id.idUpperQ2).text = "版本"
        findViewOrThrow<ConstraintLayout>(R.id.idUpperM).setOnClickListener(this)
        findViewOrThrow<ConstraintLayout>(R.id.idUpperA).setOnClickListener(this)
        findViewOrThrow<ConstraintLayout>(R.id.idUpperL).setOnClickListener(this)
    }

    override fun onTabResumed(position: Int) {
        super.onTabResumed(position)
        // Position 3 is treated as this tab; because adView is set below, later resumes skip this
        // block, so a changed nickname or avatar is not reloaded.
        if (3 == position && adView == null) {
            // 更新用户信息
            val userSession = UserSession.getInstance()
            // Shown as nickname followed by the id in parentheses, for example "name(123)".
            findViewOrThrow<TextView>(R.id.idUpperA1).text = userSession.getNickname() + "(" + userSession.getId() + ")"
            findViewOrThrow<TextView>(R.id.idLowerL3).text = "v" + AppHelper.getAppVersion()
            ImageLoader.loadCenterCrop(findViewOrThrow<ImageView>(R.id.idLowerF), userSession.getAvatar())
            // The type comes from adView, so the view at idLowerA must be an AdExpress.
            adView = findViewOrThrow(R.id.idLowerA)
            adView?.loadAd()
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.idUpperM) {
            // The ad is shown whatever the outcome reports, as long as the fragment is still
            // attached to an activity.
            AdLoader.load(context, object : AdCallback {
                override fun onOutcome(outcome: AdOutcome) {
                    val activity = this@UserFragment.activity
                    if (activity != null) {
                        AdLoader.show(activity)
                    }
                }
            })
        } else if (v?.id == R.id.idUpperA) {
            ToastHelper.showToast("暂无缓存可清理")
        } else if (v?.id == R.id.idUpperL) {
            ToastHelper.showToast("已是最新版本")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Does nothing if position 3 was never resumed, since adView is only created there.
        adView?.destroyAd()
    }
}
