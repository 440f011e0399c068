/*
 * Scores the current device downward from 100, using the map that DeviceInfo.getInfo returns. Each
 * matched rule subtracts a fixed penalty and records a reason string, and the total is floored at
 * 0. The score and the reasons then map to a level of 0, 1 or 2. shouldBlock runs a fresh
 * assessment on every call and combines the level with a cached certificate string from MmkvStore.
 * Map values may be of any type, so toStringOrEmpty and toIntOrZero turn absent keys into "" or 0.
 */
package app.util

import android.os.Build
import app.session.AppState
import java.util.ArrayList

/**
 * 本地风控评分引擎
 *
 * 基于 DeviceInfo 采集的设备信息进行评分
 * 评分越低风险越高，分数范围 0-100
 */
object RiskAssessor {

    /**
     * Plain case-sensitive substring test, so callers lowercase the text first. Any single hit is
     * enough.
     */
    private fun containsAny(text: String, patterns: List<String>): Boolean {
        if (patterns.isEmpty()) return false
        for (pattern in patterns) {
            if (text.contains(pattern)) return true
        }
        return false
    }

    fun assessRisk(): AssessResult {
        val deviceInfo = DeviceInfo.getInfo(AppState.getInstance().getContext())
        // With no device data there is nothing to score, so the result is level 0 with the full
        // 100 and no reasons.
        if (deviceInfo.isEmpty()) {
            CartoonLog.log("本地风险评分: 设备信息未加载，默认低风险")
            return AssessResult(0, 100, emptyList())
        }
        val riskReasons = ArrayList<String>()
        var score = 100
        // brand keeps its original case because the rules below compare it exactly with "HUAWEI"
        // and "google". The other text fields are lowercased for substring matching.
        val brand = toStringOrEmpty(deviceInfo["brand"])
        val hardware = toStringOrEmpty(deviceInfo["hardware"]).lowercase()
        // manufacturer and fingerprint fall back to the Build constants when the map gives an
        // empty or missing value.
        val manufacturer = toStringOrEmpty(deviceInfo["manufacturer"]).takeIf { it.isNotEmpty() } ?: (Build.MANUFACTURER ?: "")
        val fingerprint = toStringOrEmpty(deviceInfo["fingerprint"]).takeIf { it.isNotEmpty() } ?: (Build.FINGERPRINT ?: "")
        val fingerprintLower = fingerprint.lowercase()
        val model = toStringOrEmpty(deviceInfo["model"]).lowercase()
        val cpuAbi = toStringOrEmpty(deviceInfo["cpu_abi"]).lowercase()
        val sensorCount = toIntOrZero(deviceInfo["sensor_count"])
        val isEmulator = toIntOrZero(deviceInfo["is_emulator"])
        val isPhone = toIntOrZero(deviceInfo["is_phone"])
        val isRoot = toIntOrZero(deviceInfo["is_root"])
        val isCloudPhone = toIntOrZero(deviceInfo["is_cloud_phone"])
        val suExists = toIntOrZero(deviceInfo["su_exists"])
        val hasSuperuserApp = toIntOrZero(deviceInfo["has_superuser_app"])
        val isVpn = toIntOrZero(deviceInfo["is_vpn"])
        val hasProxy = toIntOrZero(deviceInfo["has_proxy"])
        val usb = toIntOrZero(deviceInfo["usb"])
        val develop = toIntOrZero(deviceInfo["develop"])
        val oaid = toStringOrEmpty(deviceInfo["oaid"])
        val installerPackage = toStringOrEmpty(deviceInfo["installer_package"])
        val totalRamMB = toIntOrZero(deviceInfo["total_ram_mb"])
        val totalStorageGB = toIntOrZero(deviceInfo["total_storage_gb"])
        val screenWidth = toIntOrZero(deviceInfo["screen_width"])
        // Rules are independent and add up, so one device can hit several. Example: brand HUAWEI
        // with hardware "ranchu" loses 40 here and another 20 at the emulator-hardware rule below.
        if (brand == "HUAWEI" && containsAny(hardware, listOf("ranchu", "goldfish", "android_x86"))) {
            score -= 40
            riskReasons.add("品牌硬件矛盾:HUAWEI+" + hardware)
        }
        if (brand == "google" && hardware == "unknown") {
            score -= 40
            riskReasons.add("品牌硬件矛盾:google+unknown")
        }
        // A device with fewer than 5 sensors is also hit by the sensor rule at the end. Example: 3
        // sensors with is_emulator 0 costs 30 + 15 = 45.
        if (sensorCount < 5 && isEmulator == 0) {
            score -= 30
            riskReasons.add("传感器异常:" + sensorCount + "个但is_emulator=0")
        }
        if (cpuAbi.contains("x86") && isPhone == 1) {
            score -= 20
            riskReasons.add("架构异常:x86但is_phone=1")
        }
        if (containsAny(hardware, listOf("ranchu", "goldfish", "android_x86", "vbox", "vbox86"))) {
            score -= 20
            riskReasons.add("模拟器硬件:" + hardware)
        }
        // Exact, case-sensitive match on the manufacturer, which is not lowercased. The empty
        // string counts as a hit.
        if (listOf("QEMU", "Genymotion", "unknown", "").contains(manufacturer)) {
            score -= 15
            riskReasons.add("模拟器制造商:" + manufacturer)
        }
        if (fingerprintLower.contains("android_x86") || fingerprintLower.contains("generic")) {
            score -= 15
            riskReasons.add("Build指纹异常:" + fingerprintLower)
        }
        if (hardware.contains("redroid") || model.contains("redroid")) {
            score -= 50
            riskReasons.add("redroid云手机")
        }
        if (containsAny(model, listOf("cluster-server", "sandbox", "cloud-phone", "virtual"))) {
            score -= 50
            riskReasons.add("服务器型号:" + model)
        }
        if (isCloudPhone == 1) {
            score -= 30
            riskReasons.add("云手机标记")
        }
        if (isRoot == 1) {
            score -= 15
            riskReasons.add("设备已Root")
        }
        if (suExists == 1) {
            score -= 10
            riskReasons.add("su文件存在")
        }
        if (hasSuperuserApp == 1) {
            score -= 10
            riskReasons.add("SuperUser应用")
        }
        if (usb == 1) {
            score -= 8
            riskReasons.add("USB调试开启")
        }
        if (develop == 1) {
            score -= 5
            riskReasons.add("开发者选项开启")
        }
        if (isVpn == 1) {
            score -= 10
            riskReasons.add("VPN激活")
        }
        if (hasProxy == 1) {
            score -= 12
            riskReasons.add("HTTP代理")
        }
        // Absent keys read as empty, so a map without oaid and installer_package loses 5 and 8
        // points. The "null" comparison also catches a null that was stored as text.
        if (oaid.isEmpty()) {
            score -= 5
            riskReasons.add("OAID为空")
        }
        if (installerPackage.isEmpty() || installerPackage == "null") {
            score -= 8
            riskReasons.add("非商店安装")
        }
        // A value of 0 is treated as missing, so each size check needs a positive number before it
        // applies a penalty.
        if (totalRamMB > 0 && totalRamMB < 2048) {
            score -= 8
            riskReasons.add("内存异常:" + totalRamMB + "MB")
        }
        if (totalStorageGB > 0 && totalStorageGB < 8) {
            score -= 8
            riskReasons.add("存储异常:" + totalStorageGB + "GB")
        }
        if (screenWidth > 0 && screenWidth < 720) {
            score -= 5
            riskReasons.add("屏幕宽度异常:" + screenWidth)
        }
        // Example: 7 sensors fall in the second branch and cost 5; 12 sensors cost nothing.
        if (sensorCount < 5) {
            score -= 15
            riskReasons.add("传感器过少:" + sensorCount + "个")
        } else if (sensorCount < 10) {
            score -= 5
            riskReasons.add("传感器偏少:" + sensorCount + "个")
        }
        // Penalties can add up to more than 100, so this floor keeps score within 0..100.
        score = Math.max(0, score)
        val riskLevel: Int
        // 分数不高于 30 或命中强可疑原因时判定为高风险
        if (score <= 30 || hasSuspiciousReason(riskReasons)) {
            // Example: brand "google" with hardware "unknown" alone gives 100 - 40 = 60, which is
            // in the medium band. Its reason contains a suspicious keyword, though, so the level
            // becomes 2.
            riskLevel = 2
            CartoonLog.log("本地风险评分: 高风险 score=" + score + " reasons=" + riskReasons)
        } else if (score <= 60) {
            riskLevel = 1
            CartoonLog.log("本地风险评分: 中风险 score=" + score + " reasons=" + riskReasons)
        } else {
            riskLevel = 0
            CartoonLog.log("本地风险评分: 低风险 score=" + score)
        }
        return AssessResult(riskLevel, score, riskReasons)
    }

    private fun toStringOrEmpty(value: Any?): String = value?.toString() ?: ""

    private fun toIntOrZero(value: Any?): Int {
        if (value == null) return 0
        if (value is Int) return value
        return value.toString().toIntOrNull() ?: 0
    }

    private fun hasSuspiciousReason(riskReasons: List<String>): Boolean {
        // Matching is by substring of the reason text. Renaming a reason prefix in assessRisk
        // therefore changes which rules force level 2.
        val suspiciousKeywords = listOf("字段矛盾", "品牌硬件矛盾", "服务器型号", "redroid")
        if (riskReasons.isEmpty()) return false
        for (reason in riskReasons) {
            if (suspiciousKeywords.isEmpty()) continue
            for (keyword in suspiciousKeywords) {
                if (reason.contains(keyword)) return true
            }
        }
        return false
    }

    /**
     * Level 2 always blocks. Level 1 blocks only when the "certificate" entry is null or empty,
     * and level 0 never blocks.
     */
    fun shouldBlock(): Boolean {
        val result = assessRisk()
        CartoonLog.log("风险等级: " + result.riskLevel + ", score=" + result.score + " reasons=" + result.reasons)
        if (result.riskLevel == 2) {
            CartoonLog.log("本地风险拦截: 高风险设备, score=" + result.score)
            return true
        }
        val cachedCert = MmkvStore.getString("certificate", "")
        if (result.riskLevel == 1 && (cachedCert == null || cachedCert.isEmpty())) {
            CartoonLog.log("本地风险拦截: 中风险+绕过登录, score=" + result.score + " reasons=" + result.reasons)
            return true
        }
        return false
    }

    /**
     * riskLevel is 0, 1 or 2 as set in assessRisk, and score lies within 0..100. reasons holds the
     * reason strings in the order the rules matched.
     */
    data class AssessResult(
        val riskLevel: Int,
        val score: Int,
        val reasons: List<String>
    )
}
