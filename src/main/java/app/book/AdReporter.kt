/*
 * Sends ad events, ad clicks, impressions, risk levels and guest logins to the server through
 * ReportApi. Each method checks the connection state first, then builds a fresh ReportApi from
 * DeviceInfo.createDefaultService(). The request runs on the IO scheduler, and the reply comes
 * back on the Android main thread, so callbacks and MmkvStore writes happen there. Ad field names
 * are read by index from the app config's adReport list, and impressions can read up to index 12.
 * Private subscribers pass replies on to the callers and store the "status" and "ad_virtual"
 * flags.
 */
package app.book

import com.anythink.core.api.ATAdInfo
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import ads.AdLoader
import callback.AnyDataCallback
import callback.UserInfoCallback
import app.info.DeviceInfo
import app.net.ApiObserver
import app.session.AppState
import app.session.UserSession
import app.util.DeviceInfo2
import app.util.MmkvStore
import app.util.RiskAssessor
import app.util.TextChecks

import com.renritia.entity.Report
import com.renritia.entity.UserInfo
import com.renritia.net.entity.ResultData

object AdReporter {
    /**
     * 风控等级上报
     */
    fun sendRiskReport(params: Map<String, String>) {
        // With no server host there is nowhere to send the report.
        if (!ConnectionState.getInstance().isConnected()) return
        // A new ReportApi proxy is made on every call, and this object caches none.
        val retrofit = DeviceInfo.createDefaultService()
        val reportApi = retrofit.create(ReportApi::class.java)
        reportApi.reportRisk(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RiskReportSubscriber())
    }

    /**
     * When offline, no request is sent and the callback gets a user built locally by UserSession
     * right away. With no callback, the call just returns.
     */
    fun guestLogin(callback: UserInfoCallback?) {
        if (!ConnectionState.getInstance().isConnected()) {
            if (callback != null) {
                callback.onSuccess(UserSession.getInstance().createUserInfo())
                return
            }
            return
        }
        // Device traits go to the server as one JSON string under the form field "device_json".
        // The flags are "1" or "0" and the sensor count is a decimal string, for example
        // {"bluetooth":"1","telephony":"0","sensor":"12",...}.
        val deviceInfo: MutableMap<String?, String?> = HashMap<String?, String?>()
        deviceInfo.put(
            "bluetooth",
            if (DeviceInfo2.hasBluetoothAdapter()) "1" else "0"
        )
        deviceInfo.put(
            "telephony",
            if (DeviceInfo2.canDialEmergency()) "1" else "0"
        )
        deviceInfo.put("sensor", DeviceInfo2.countSensors().toString() + "")
        deviceInfo.put("cpu", DeviceInfo2.primaryAbi)
        val params = mapOf(
            "device_json" to Gson().toJson(deviceInfo)
        )
        val retrofit = DeviceInfo.createDefaultService()
        val reportApi = retrofit.create(ReportApi::class.java)
        // UserInfoSubscriber saves the returned user into UserSession before it notifies the
        // callback.
        reportApi.guestLogin(params).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(UserInfoSubscriber(callback))
    }

    /**
     * The generic ad report. Its field names come from adReport entries 0 to 3, plus entries 4 to
     * 6 and two fixed keys when info is given. A caller with a callback hears about offline
     * failures through onError with code 0 and the config's hostFail text.
     */
    fun reportAdEvent(
        event: String?,
        value: Double?,
        count: Int?,
        info: ATAdInfo?,
        callback: AnyDataCallback?
    ) {
        if (!ConnectionState.getInstance().isConnected()) {
            if (callback != null) {
                callback.onError(0, AppState.getInstance().getAppJson().hostFail!!)
            }
            return
        }
        // A "play_video" event with no ad info or an empty show id is dropped without calling the
        // callback.
        if (TextChecks.isEqual("play_video", event) && (info == null || TextChecks.isEmpty(info.getShowId()))
        ) {
            return
        }
        val params: MutableMap<String, String> = HashMap<String, String>()
        val adReport: List<String?> = AppState.getInstance().getAppJson().adReport!!
        // event must be non-null here, or the !! throws before any request is made.
        params.put(adReport.get(0)!!, event!!)
        // A null value or count is sent as the text "null", since Kotlin's toString on a null
        // gives that. For example, a value of 1.5 becomes "1.5".
        params.put(adReport.get(1)!!, value.toString() + "")
        params.put(adReport.get(2)!!, count.toString() + "")
        // Entry 3 always gets "9". reportAdImpression sends the same value.
        params.put(adReport.get(3)!!, "9")
        if (info != null) {
            params.put(adReport.get(4)!!, info.getShowId())
            params.put(adReport.get(5)!!, info.getAdSourceAdType().toString() + "")
            params.put(adReport.get(6)!!, info.getNetworkFirmId().toString() + "")
            // These two keys are literal, not taken from adReport, and getAdsourceId() must not be
            // null.
            params.put("ad_source_id", info.getAdsourceId()!!)
            params.put("ad_position_id", info.getNetworkPlacementId().toString() + "")
        }
        val retrofit = DeviceInfo.createDefaultService()
        val reportApi = retrofit.create(ReportApi::class.java)
        reportApi.reportContent(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AdReportSubscriber(callback))
    }

    /**
     * With no info, only fields 0 to 3 are sent. The defaults are those the unlock pages report
     * "receive_vip" with.
     */
    fun reportAdWithoutInfo(event: String?, value: Double? = 0.0, count: Int? = 3, callback: AnyDataCallback? = null) {
        reportAdEvent(event, value, count, null, callback)
    }

    /**
     * Offline, the callback gets onError. A null info returns quietly with no callback at all.
     */
    fun reportAdClick(info: ATAdInfo?, callback: AnyDataCallback?) {
        if (!ConnectionState.getInstance().isConnected()) {
            if (callback != null) {
                callback.onError(0, AppState.getInstance().getAppJson().hostFail!!)
            }
            return
        }
        if (info == null) {
            return
        }
        val adReport: List<String?> = AppState.getInstance().getAppJson().adReport!!
        val clickParams: MutableMap<String, String> = HashMap<String, String>()
        // A click sends the placement id under entry 7 and the show id under entry 4. It adds
        // entry 11 only when AdLoader has a non-empty current source id.
        clickParams.put(adReport.get(7)!!, info.getPlacementId()!!)
        clickParams.put(adReport.get(4)!!, info.getShowId()!!)
        val adSourceId: String? = AdLoader.currentSourceId()
        if (TextChecks.isNotEmpty(adSourceId)) {
            clickParams.put(adReport.get(11)!!, adSourceId!!)
        }
        val retrofit = DeviceInfo.createDefaultService()
        val reportApi = retrofit.create(ReportApi::class.java)
        reportApi.reportAdClick(clickParams)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AdClickSubscriber(callback))
    }

    /**
     * Impressions send the most fields of any report. extra goes under entry 12 only when it is
     * non-empty, so an empty or null extra never reads that entry.
     */
    fun reportAdImpression(info: ATAdInfo?, extra: String?, callback: AnyDataCallback?) {
        if (!ConnectionState.getInstance().isConnected()) {
            if (callback != null) {
                callback.onError(0, AppState.getInstance().getAppJson().hostFail!!)
            }
            return
        }
        if (info == null) {
            return
        }
        val params: MutableMap<String, String> = HashMap<String, String>()
        val adReport: List<String?> = AppState.getInstance().getAppJson().adReport!!
        params.put(adReport.get(7)!!, info.getPlacementId()!!)
        params.put(adReport.get(8)!!, info.getAdSourceAdType().toString() + "")
        // The eCPM uses entry 1, the same name that reportAdEvent uses for its value.
        params.put(adReport.get(1)!!, info.getEcpm().toString() + "")
        params.put(adReport.get(4)!!, info.getShowId()!!)
        params.put(adReport.get(9)!!, info.getNetworkFirmId().toString() + "")
        params.put(adReport.get(10)!!, info.getAdNetworkType()!!)
        params.put(adReport.get(3)!!, "9")
        val adSourceId: String? = AdLoader.currentSourceId()
        if (TextChecks.isNotEmpty(adSourceId)) {
            params.put(adReport.get(11)!!, adSourceId!!)
        }
        if (TextChecks.isNotEmpty(extra)) {
            params.put(adReport.get(12)!!, extra!!)
        }
        params.put("ad_source_id", info.getAdsourceId()!!)
        params.put("ad_position_id", info.getNetworkPlacementId().toString() + "")
        val retrofit = DeviceInfo.createDefaultService()
        val reportApi = retrofit.create(ReportApi::class.java)
        reportApi.reportImpressions(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AdImpressionSubscriber(callback))
    }

    /**
     * Nothing is sent while offline, and the reply is ignored. With no reasons, an empty string
     * is sent.
     */
    fun reportRiskLevel() {
        if (!ConnectionState.getInstance().isConnected()) return
        // shouldBlock becomes local_intercept ("1" or "0"). assessRisk supplies the level, the
        // score and the reasons.
        val block = RiskAssessor.shouldBlock()
        val riskLevel = RiskAssessor.assessRisk()
        // The reasons are joined with commas, so ["root","emulator"] is sent as "root,emulator".
        val reasons = riskLevel.reasons.joinToString(",")
        val params: MutableMap<String, String> = HashMap<String, String>()
        params.put("risk_level", riskLevel.riskLevel.toString() + "")
        params.put("score", riskLevel.score.toString() + "")
        params.put("reasons", reasons)
        params.put("local_intercept", if (block) "1" else "0")
        params.put("virtual_advert", if (AdLoader.isVirtualAdvert()) "1" else "0")
        val retrofit = DeviceInfo.createDefaultService()
        val reportApi = retrofit.create(ReportApi::class.java)
        // Posts to "local_video_ad_play/report", and VideoPlayReportSubscriber discards the reply.
        reportApi.reportLocalVideoPlay(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(VideoPlayReportSubscriber())
    }

    /**
     * Handles sendRiskReport replies. It only ever sets "status" to true, when limit_ad is "1",
     * and never clears it.
     */
    private class RiskReportSubscriber : ApiObserver<Report?>() {
        override fun onSuccess(response: ResultData<Report?>) {
            val limitAd = response.data?.limit_ad
            if (TextChecks.isNotEmpty(limitAd) && TextChecks.isEqual("1", limitAd)) {
                MmkvStore.putBoolean("status", true)
            }
        }

        override fun onError(response: ResultData<Report?>) {
            // Empty
        }
    }

    /**
     * The only subscriber here that also forwards onComplete to its callback.
     */
    private class UserInfoSubscriber internal constructor(private val callback: UserInfoCallback?) :
        ApiObserver<UserInfo?>() {
        override fun onSuccess(response: ResultData<UserInfo?>) {
            UserSession.getInstance().saveUserInfo(response.data)
            if (this.callback != null) {
                this.callback.onSuccess(response.data)
            }
        }

        override fun onError(response: ResultData<UserInfo?>) {
            if (this.callback != null) {
                this.callback.onError(response.code, response.error())
            }
        }

        override fun onComplete() {
            if (this.callback != null) {
                this.callback.onComplete()
            }
        }
    }

    /**
     * When the reply has data, both flags are overwritten: a "0" or missing limit_ad or
     * virtual_advert stores false. A null data leaves the stored flags as they were.
     */
    private class AdReportSubscriber internal constructor(private val callback: AnyDataCallback?) :
        ApiObserver<Report?>() {
        override fun onSuccess(response: ResultData<Report?>) {
            if (response.data != null) {
                MmkvStore.putBoolean(
                    "status",
                    TextChecks.isEqual("1", response.data?.limit_ad)
                )
                MmkvStore.putBoolean(
                    "ad_virtual",
                    TextChecks.isEqual(
                        "1",
                        response.data?.virtual_advert
                    )
                )
            }
            if (this.callback != null) {
                this.callback.onSuccess(response.data)
            }
        }

        override fun onError(response: ResultData<Report?>) {
            if (this.callback != null) {
                this.callback.onError(response.code, response.error())
            }
        }
    }

    /**
     * Passes the click reply on to the callback unchanged and stores nothing.
     */
    private class AdClickSubscriber internal constructor(private val callback: AnyDataCallback?) :
        ApiObserver<Report?>() {
        override fun onSuccess(response: ResultData<Report?>) {
            if (this.callback != null) {
                this.callback.onSuccess(response.data)
            }
        }

        override fun onError(response: ResultData<Report?>) {
            if (this.callback != null) {
                this.callback.onError(response.code, response.error())
            }
        }
    }

    /**
     * Passes the impression reply on to the callback unchanged and stores nothing.
     */
    private class AdImpressionSubscriber internal constructor(private val callback: AnyDataCallback?) :
        ApiObserver<Report?>() {
        override fun onSuccess(response: ResultData<Report?>) {
            if (this.callback != null) {
                this.callback.onSuccess(response.data)
            }
        }

        override fun onError(response: ResultData<Report?>) {
            if (this.callback != null) {
                this.callback.onError(response.code, response.error())
            }
        }
    }

    /**
     * Used by reportRiskLevel.
     */
    private class VideoPlayReportSubscriber : ApiObserver<Report?>() {
        override fun onSuccess(response: ResultData<Report?>) {
            // Empty
        }

        override fun onError(response: ResultData<Report?>) {
            // Empty
        }
    }
}
