/*
 * Declares the Retrofit endpoints that AdReporter uses. Every method is a form-encoded POST whose
 * fields all come from one map. The report endpoints reply with Report, and guest login replies
 * with UserInfo.
 */
package app.book

import com.renritia.entity.Report
import com.renritia.entity.UserInfo
import com.renritia.net.entity.ResultData

import io.reactivex.Observable

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ReportApi {
    /**
     * For the ad endpoints, most field names come from the config's adReport list, as AdReporter
     * builds them.
     */
    @POST("ad/report_impressions")
    @FormUrlEncoded
    fun reportImpressions(
        @FieldMap params: Map<String, String>
    ): Observable<ResultData<Report?>>

    @POST("ad/ad_click")
    @FormUrlEncoded
    fun reportAdClick(@FieldMap params: Map<String, String>): Observable<ResultData<Report?>>

    @POST("content/report_data")
    @FormUrlEncoded
    fun reportContent(@FieldMap params: Map<String, String>): Observable<ResultData<Report?>>

    /**
     * 风控等级上报
     */
    @POST("risk/report")
    @FormUrlEncoded
    fun reportRisk(@FieldMap params: Map<String, String>): Observable<ResultData<Report?>>

    /**
     * AdReporter.reportRiskLevel calls this with the risk_level, score, reasons, local_intercept
     * and virtual_advert fields.
     */
    @POST("local_video_ad_play/report")
    @FormUrlEncoded
    fun reportLocalVideoPlay(@FieldMap params: Map<String, String>): Observable<ResultData<Report?>>

    /**
     * 获取游客用户信息
     */
    @POST("user/guest_login")
    @FormUrlEncoded
    fun guestLogin(@FieldMap params: Map<String, String>): Observable<ResultData<UserInfo?>>
}
