/*
 * Loads one native ad into this layout, which at first holds an inflated placeholder. loadAd runs
 * gate checks in order and reports the first one that fails. Otherwise it creates an ATNative
 * loader with size extras and requests an ad. onNativeAdLoaded then replaces the placeholder with
 * a top-centred ATNativeAdView, renders express ads into it, prepares it and hooks up the close
 * button. The callback only ever gets outcomes with success false: a failed gate, a load error, a
 * missing ad or a close click. The ad is destroyed on close and when the view leaves the window.
 */
package com.renritia.ads.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import ads.AdLoader
import app.session.AppState
import app.util.DisplayUtil
import app.util.TextChecks
import adcallback.AdCallback
import adcallback.AdOutcome
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.nativead.api.ATNative
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativeDislikeListener
import com.anythink.nativead.api.ATNativeNetworkListener
import com.anythink.nativead.api.ATNativePrepareExInfo
import com.anythink.nativead.api.NativeAd
import com.renritia.jetbrains.R

class AdExpress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), ATNativeNetworkListener {

    // region 成员变量
    var callback: AdCallback? = null
    var nativeLoader: ATNative? = null
    var nativeAd: NativeAd? = null
    // endregion


    init {
        // 通过 LayoutInflater 加载 XML 布局
        LayoutInflater.from(context).inflate(R.layout.ad_express, this)
    }

    @JvmOverloads
    fun loadAd(width: Int = DisplayUtil.getScreenWidth(), height: Int = 0, callBack: AdCallback? = null) {
        callback = callBack
        val appJson = AppState.getInstance().getAppJson()

        if (!AdLoader.isSupported()) {
            reportFailure(appJson.adSupport)
            return
        }

        // Test mode and missing consent report the same adDevelop message.
        if (AppState.getInstance().isTestMode()) {
            reportFailure(appJson.adDevelop)
            return
        }

        if (AppState.getInstance().needsConsent()) {
            reportFailure(appJson.adDevelop)
            return
        }

        val unitId = AdLoader.getExpressUnitId()

        if (TextChecks.isEmpty(unitId)) {
            reportFailure(appJson.adEmpty)
            return
        }

        val contextMap = HashMap<String, Any>()
        // 设置展示布幅
        contextMap["gdtad_height"] = -2
        contextMap["key_width"] = width
        contextMap["key_height"] = if (height <= 0) -2 else height
        // The loader reports back to this view through ATNativeNetworkListener.
        nativeLoader = ATNative(context, unitId, this)
        nativeLoader?.setLocalExtra(contextMap)

        nativeLoader?.makeAdRequest()
    }

    fun reportFailure(text: String?) {
        callback?.onResult(AdOutcome(false, false, text))
    }
    // endregion

    // region 广告操作
    fun destroyAd() = cleanupCurrentAd()

    fun cleanupCurrentAd() {
        nativeAd?.destory()
    }
    // endregion

    // region 广告回调 - ATNativeNetworkListener
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cleanupCurrentAd()
    }

    override fun onNativeAdLoaded() {

        // 已加载过广告则不再处理
        if (nativeAd != null) {
            return
        }

        // 清空容器
        removeAllViews()

        // 获取广告对象
        nativeAd = nativeLoader?.getNativeAd()
        if (nativeAd == null) {
            reportFailure("unknown")
            return
        }

        // The impression is tracked as soon as the ad is taken, before it is rendered.
        nativeAd?.manualImpressionTrack()

        // 创建广告视图
        val nativeAdView = ATNativeAdView(context)
        val prepareInfo = ATNativePrepareExInfo()

        addView(nativeAdView)

        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // Tying top, left and right to the parent keeps the wrap-content ad at the top and centred
        // horizontally.
        params.topToTop = LayoutParams.PARENT_ID
        params.leftToLeft = LayoutParams.PARENT_ID
        params.rightToRight = LayoutParams.PARENT_ID
        nativeAdView.layoutParams = params

        // 渲染广告
        nativeAd?.let { ad ->
            if (ad.isNativeExpress()) {
                ad.renderAdContainer(nativeAdView, null)
            }

            ad.prepare(nativeAdView, prepareInfo)

            // 设置关闭监听
            ad.setDislikeCallbackListener(object : ATNativeDislikeListener() {
                override fun onAdCloseButtonClick(
                    view: ATNativeAdView, atInfo: ATAdInfo
                ) {
                    // A close reaches the caller as a failure with the text "close", after the ad
                    // has been destroyed.
                    onCloseClicked("close")
                }
            })
        }
    }

    override fun onNativeAdLoadFail(errInfo: AdError?) {
        reportFailure(errInfo?.fullErrorInfo)
    }
    // endregion

    // region 事件回调接口
    private fun onCloseClicked(reason: String) {
        cleanupCurrentAd()
        reportFailure(reason)
    }
    // endregion
}
