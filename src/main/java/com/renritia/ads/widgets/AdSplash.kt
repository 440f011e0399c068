/*
 * Loads a full-screen splash ad and reports at most one outcome to the caller. loadAd applies the
 * same gates as the express ad, then arms a 10000 ms timeout and starts a screen-sized load. The
 * listener callbacks show the ad in this layout once it has loaded, and report success only when
 * it is dismissed. reportResult cancels the timer and clears the callback before calling it, so
 * whichever of timeout, error or dismissal comes first is the only outcome heard.
 */
package com.renritia.ads.widgets

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import ads.AdLoader
import app.session.AppState
import app.util.DisplayUtil
import app.util.TextChecks
import adcallback.AdCallback
import adcallback.AdOutcome
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.splashad.api.ATSplashAd
import com.anythink.splashad.api.ATSplashAdExtraInfo
import com.anythink.splashad.api.ATSplashAdListener

class AdSplash @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), ATSplashAdListener {

    // region 成员变量
    var callback: AdCallback? = null
    var timeoutHandler: Handler? = null
    var splashAd: ATSplashAd? = null
    // endregion


    /**
     * 加载开屏广告
     */
    fun loadAd(callBack: AdCallback?) {
        callback = callBack

        val appJson = AppState.getInstance().getAppJson()

        if (!AdLoader.isSupported()) {
            reportResult(appJson.adSupport)
            return
        }

        if (AppState.getInstance().isTestMode()) {
            reportResult(appJson.adDevelop)
            return
        }

        if (AppState.getInstance().needsConsent()) {
            reportResult(appJson.adDevelop)
            return
        }

        //广告位ID
        val unitId = AdLoader.getSplashUnitId()

        if (TextChecks.isEmpty(unitId)) {
            reportResult(appJson.adEmpty)
            return
        }

        //设置超时定时器
        timeoutHandler = Handler(Looper.getMainLooper())
        // For example, if no load callback comes within 10000 ms, adTimeout is reported and the
        // callback is dropped, so an ad that loads at 12 s is not shown.
        timeoutHandler?.postDelayed({ this.reportResult(appJson.adTimeout) }, 10000)

        //**重要**创建开屏广告请求对象
        splashAd = ATSplashAd(context, unitId, this)
        val contextMap = HashMap<String, Any>()
        contextMap["key_width"] = DisplayUtil.getScreenWidth()
        contextMap["key_height"] = DisplayUtil.getScreenHeight()
        splashAd?.setLocalExtra(contextMap)

        //**重要**开始加载开屏广告
        splashAd?.loadAd()
    }

    private fun reportResult(text: String?, isSuccess: Boolean = false) {
        // 取消超时定时器
        cancelTimer()

        // 通知回调
        val cb = callback
        // Clearing the callback first turns any later outcome into a no-op, even one raised from
        // inside the callback.
        callback = null
        cb?.onResult(AdOutcome(isSuccess, false, text))
    }

    fun cancelTimer() {
        // Removing all callbacks drops the pending timeout; the handler is then discarded, and the
        // next load creates a new one.
        timeoutHandler?.removeCallbacksAndMessages(null)
        timeoutHandler?.removeMessages(0)
        timeoutHandler = null
    }

    // region ATSplashAdListener 回调
    override fun onAdLoaded(isTimeout: Boolean) {
        // 广告加载成功，取消超时定时器
        cancelTimer()
        // An outcome already reported (such as the timeout) has let the caller move on.
        if (callback == null) return

        // 清空容器，准备显示开屏广告
        removeAllViews()

        // 显示开屏广告到容器
        val ad = splashAd

        if (ad != null) {
            // The layout must live in an Activity context, because the show call casts the context
            // to Activity.
            ad.show(context as Activity, this)
        } else {
            reportResult("unknown")
        }
    }

    override fun onAdShow(entity: ATAdInfo?) {
        // 广告展示成功，停止超时定时器
        cancelTimer()
    }

    override fun onAdDismiss(entity: ATAdInfo?, splashAdExtraInfo: ATSplashAdExtraInfo?) {
        // 广告关闭
        reportResult("success", true)
    }

    override fun onAdLoadTimeout() {
        // 广告加载超时
        reportResult(AppState.getInstance().getAppJson().adTimeout)
    }

    override fun onNoAdError(error: AdError?) {
        // 广告加载失败
        reportResult(error?.fullErrorInfo)
    }

    override fun onDetachedFromWindow() {
        // Only the timer stops here; the callback stays set.
        super.onDetachedFromWindow()

        // 取消超时定时器
        cancelTimer()
    }

    override fun onAdClick(entity: ATAdInfo?) {}
    // endregion
}
