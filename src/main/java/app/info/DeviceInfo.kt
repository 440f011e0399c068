/*
 * Builds the request parameter map that describes the app, device, channel and user session, and
 * creates Retrofit instances. getDeviceInfoMap merges values from AppHelper, Build, UserSession,
 * MmkvStore and app.util.DeviceInfo into one HashMap. Optional keys are added only when their
 * value is non-empty. createDefaultService and createService both lead to
 * createServiceWithTimeout, which takes its OkHttp client from the shared HttpClientHolder and
 * adds Gson conversion and RxJava2 call adapters. The timeout is the default unless one is passed.
 */
package app.info

import android.os.Build
import app.book.ServerConfig
import app.session.AppState
import app.session.UserSession
import app.util.AppHelper
import app.util.MmkvStore
import app.util.TextChecks
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object DeviceInfo {

    // 默认超时时间
    private var timeoutSeconds: Int = 20

    fun getTimeout(): Int {
        return timeoutSeconds
    }

    /**
     * 设备信息的 Map，包括渠道
     */
    fun getDeviceInfoMap(): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["package_name"] = AppHelper.getAppPackage()
        map["app_name"] = AppHelper.getAppName()
        map["device_id"] = AppHelper.deviceId
        map["equipment"] = AppHelper.androidId
        // Dots are stripped, so version "2.3.1" is sent as "231".
        map["app_version"] = AppHelper.getAppVersion().replace(".", "")
        val model = Build.MODEL
        val brand = Build.BRAND
        // The brand is left out when the model already contains it. The check is case-sensitive.
        // With release "13": brand "X" and model "X 9" give "X 9 13", while brand "X" and model
        // "Y9" give "X Y9 13".
        val sysVersionName = if (model.contains(brand)) {
            model + " " + Build.VERSION.RELEASE
        } else {
            brand + " " + model + " " + Build.VERSION.RELEASE
        }
        map["sys_version"] = sysVersionName
        // The !! throws NullPointerException when channel info or its site_id is null, so channel
        // info must be loaded before this map is built. site_id is required, while soft_id is
        // added only when non-empty.
        map["site_id"] = AppHelper.getChannelInfo()?.site_id!!
        if (TextChecks.isNotEmpty(AppHelper.getChannelInfo()?.soft_id)) {
            map["soft_id"] = AppHelper.getChannelInfo()?.soft_id!!
        }
        // 加入 Oaid
        val oaid = AppHelper.loadOaid()
        if (TextChecks.isNotEmpty(oaid)) {
            map["oaid"] = oaid!!
        }
        // Login token and user id are added only when a session exists and the value is non-empty.
        val token = UserSession.getInstance()?.getToken()
        if (token != null && TextChecks.isNotEmpty(token)) {
            map["login_token"] = token
        }
        val id = UserSession.getInstance()?.getId()
        if (id != null && TextChecks.isNotEmpty(id)) {
            map["userid"] = id
        }
        val certificate = MmkvStore.getString("certificate","")
        if (TextChecks.isNotEmpty(certificate)) {
            map["portal_credential"] = certificate.toString()
        }
        // The hardware keys below are always present in the map, because a missing entry becomes
        // "".
        val deviceInfo = app.util.DeviceInfo.getInfo(AppState.getInstance().getContext())

        map["hardware"] = deviceInfo["hardware"] ?: ""
        map["board"] = deviceInfo["board"] ?: ""
        map["manufacturer"] = deviceInfo["manufacturer"] ?: ""
        map["product"] = deviceInfo["product"] ?: ""
        map["cpu_abi"] = deviceInfo["cpu_abi"] ?: ""

        map["screen_info"] = deviceInfo["screen_info"] ?: ""
        map["total_ram_mb"] = deviceInfo["total_ram_mb"] ?: ""
        map["total_storage_gb"] = deviceInfo["total_storage_gb"] ?: ""
        map["sensor_count"] = deviceInfo["sensor_count"] ?: ""
        map["fingerprint"] = deviceInfo["fingerprint"] ?: ""
        // The source key "device" is sent under the name "device_name".
        map["device_name"] = deviceInfo["device"] ?: ""
        map["bootloader"] = deviceInfo["bootloader"] ?: ""
        map["is_emulator"] = deviceInfo["is_emulator"] ?: ""
        map["is_phone"] = deviceInfo["is_phone"] ?: ""

        return map
    }


    fun createDefaultService(): Retrofit {
        return createService(ServerConfig.getInstance().getBaseUrl())
    }

    fun createService(baseUrl: String): Retrofit {
        return createServiceWithTimeout(baseUrl, getTimeout())
    }

    /**
     * 根据 host 和 timeout 创建 Retrofit 实例
     */
    fun createServiceWithTimeout(baseUrl: String, timeout: Int): Retrofit {
        // Each call creates a new Retrofit. Retrofit rejects a base URL that does not end in "/".
        // The !! throws if the holder instance is null.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(HttpClientHolder.provider.getInstance()?.buildClient(timeout)!!)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

}
