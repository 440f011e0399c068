/*
 * Gathers a snapshot of device properties (build fields, screen, RAM, storage, battery, network,
 * root, emulator and cloud-phone signals) into a string map whose flags are "1" or "0".
 * getDeviceInfo builds the map once under a lock and keeps it in a volatile cache, so getInfo,
 * collectAsync and any later call get the same values without probing again. collectAsync runs
 * that on a new thread, copies the map, adds the installed-package list read fresh each time, and
 * posts the result to the main thread. The probe methods don't depend on each other, and many
 * swallow exceptions and return false, 0 or an empty value.
 */
package app.util

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale

object DeviceInfo {

    /**
     * Receives the collected map from collectAsync, always on the main thread.
     */
    interface InfoCallback {
        fun onResult(info: Map<String, String>)
    }

    /**
     * Guards the first build of cache so that concurrent first calls to getDeviceInfo probe the
     * device only once.
     */
    private val lock = Any()
    /**
     * Null until getDeviceInfo finishes its first build; volatile so the unlocked read there sees
     * a map published by another thread. Nothing here ever clears it, so values such as battery
     * level or VPN state stay at their first reading.
     */
    @Volatile
    private var cache: LinkedHashMap<String, String>? = null

    /**
     * 异步采集设备信息，回调在主线程执行。
     */
    @JvmStatic
    fun collectAsync(context: Context, callback: InfoCallback?) {
        // With no callback there is nobody to receive the result, so no thread is started.
        if (callback == null) return
        val mainHandler = Handler(Looper.getMainLooper())
        Thread {
            val info = getDeviceInfo(context)
            // 添加已安装包列表（不走缓存）
            val mutable = info.toMutableMap()
            // Adding to a copy keeps all_package out of the cached map, so each collectAsync call
            // lists packages anew while every other key comes from the cache.
            mutable["all_package"] = getInstalledPackageNames(context)
            // Collection ran on the worker thread, but the callback is handed back to the main
            // looper.
            mainHandler.post { callback.onResult(mutable) }
        }.start()
    }

    /**
     * Returns the same cached map as getDeviceInfo, exposed as a static method for Java callers.
     */
    @JvmStatic
    fun getInfo(context: Context) = getDeviceInfo(context)

    /**
     * Nothing is dialled; the dial intent for a tel: URI is only resolved, and a matching activity
     * gives true.
     */
    fun canDial(context: Context): Boolean {
        return try {
            val intent = Intent()
            intent.data = Uri.parse("tel:100")
            intent.action = Intent.ACTION_DIAL
            return intent.resolveActivity(context.packageManager) != null
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 检测设备是否已 Root（检测 su 二进制文件、Superuser 应用，并尝试执行 su）
     */
    fun isRooted(context: Context): Boolean {
        // Short-circuits: the file paths are checked first, then installed apps, and an su process
        // is spawned only when both find nothing.
        return hasSuBinary() ||
               hasSuperuserApp(context) ||
               canExecSu()
    }

    fun hasSuBinary(): Boolean {
        val paths = arrayOf(
            "/system/bin/su",
            "/system/xbin/su",
            "/system/sbin/su",
            "/sbin/su",
            "/vendor/bin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su"
        )
        // A single existing path is enough; whether the file can be executed is not checked.
        for (path in paths) {
            if (File(path).exists()) return true
        }
        return false
    }

    fun isAdbEnabled(context: Context): Boolean {
        return try {
            // Any value above 0 counts as enabled, and a missing value defaults to 0.
            Settings.Secure.getInt(context.contentResolver, Settings.Global.ADB_ENABLED, 0) > 0
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 检测当前活动网络是否为 VPN。
     */
    fun isVpnActive(context: Context): Boolean {
        // Without a ConnectivityManager the answer is false.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        @Suppress("DEPRECATION")
        val activeNetworkInfo = cm.activeNetworkInfo
        // Only the active network is checked, using its legacy type; no active network gives
        // false.
        @Suppress("DEPRECATION")
        return activeNetworkInfo != null && activeNetworkInfo.type == ConnectivityManager.TYPE_VPN
    }

    /**
     * 直接尝试执行 su 命令，如果能获得输出则说明 root 权限可用。
     */
    private fun canExecSu(): Boolean {
        var process: Process? = null
        return try {
            // Runs id through su; where su cannot be started, exec throws and the catch returns
            // false.
            process = Runtime.getRuntime().exec(arrayOf("su", "-c", "id"))
            val reader = BufferedReader(InputStreamReader(process.inputStream))
            val line = reader.readLine()
            // Only the first output line is read, and root counts only if it contains uid=0, e.g.
            // "uid=0(root) gid=0(root)" gives true.
            line != null && line.contains("uid=0")
        } catch (e: Exception) {
            false
        } finally {
            // The process is destroyed on every path, including after a successful read.
            process?.destroy()
        }
    }

    /**
     * 检测设备是否有蓝牙支持（检查 SystemFeature）。
     */
    fun hasBluetooth(context: Context): Boolean {
        val pm = context.packageManager
        return try {
            // Either classic Bluetooth or Bluetooth LE is enough for true.
            pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH) ||
                    pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 获取设备上已安装的所有包名列表（逗号分隔）。
     */
    fun getInstalledPackageNames(context: Context): String {
        val packages = ArrayList<String>()
        try {
            val pm = context.packageManager
            // Names with a null or empty value are skipped, and a failed lookup leaves the list
            // empty.
            val installedPackages = pm.getInstalledPackages(0)
            for (pi in installedPackages) {
                val pkg = pi.packageName
                if (pkg != null && pkg.isNotEmpty()) {
                    packages.add(pkg)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // An empty or failed lookup yields an empty string rather than an error.
        if (packages.isEmpty()) {
            return ""
        }

        // Joins with commas and no trailing separator, e.g. a, b, c becomes "a,b,c".
        val builder = StringBuilder()
        for (i in packages.indices) {
            builder.append(packages[i])
            if (i < packages.size - 1) {
                builder.append(",")
            }
        }
        return builder.toString()
    }

    /**
     * 获取设备基本信息（带缓存，首次调用时采集并缓存）。
     */
    fun getDeviceInfo(context: Context): Map<String, String> {
        // Fast path without locking once the cache is set.
        cache?.let { return it }
        synchronized(lock) {
            // Checked again under the lock so a thread that waited while another built the map
            // returns that map instead of building a second one.
            cache?.let { return it }
            val map = LinkedHashMap<String, String>()
            map["sys_version"] = getSystemVersion()
            map["brand"] = getBrand()
            map["model"] = getModel()
            map["cpu_abi"] = getCpuAbi()
            map["oaid"] = AppHelper.loadOaid() ?: ""
            map["usb"] = if (isAdbEnabled(context)) "1" else "0"
            map["develop"] = if (isDevelopmentEnabled(context)) "1" else "0"
            map["is_phone"] = if (canDial(context)) "1" else "0"
            // isRooted repeats the su-file and superuser-app probes that are run again below for
            // su_exists and has_superuser_app.
            map["is_root"] = if (isRooted(context)) "1" else "0"
            map["is_emulator"] = if (isEmulator()) "1" else "0"
            map["is_cloud_phone"] = if (isCloudPhone()) "1" else "0"

            // Root 细节
            map["su_exists"] = if (hasSuBinary()) "1" else "0"
            map["has_superuser_app"] = if (hasSuperuserApp(context)) "1" else "0"

            // 安装来源
            map["installer_package"] = getInstallerPackage(context) ?: ""

            // VPN 检测
            map["is_vpn"] = if (isVpnActive(context)) "1" else "0"

            // 代理设置
            map["has_proxy"] = if (hasProxy(context)) "1" else "0"

            // 传感器数量
            map["sensor_count"] = getSensorCount(context).toString()

            // 硬件/主板 指纹
            map["hardware"] = android.os.Build.HARDWARE
            map["product"] = android.os.Build.PRODUCT
            map["board"] = android.os.Build.BOARD
            map["bootloader"] = android.os.Build.BOOTLOADER
            map["manufacturer"] = android.os.Build.MANUFACTURER
            map["fingerprint"] = android.os.Build.FINGERPRINT
            map["device"] = android.os.Build.DEVICE

            // SIM 卡
            map["is_sim_card"] = if (hasSimCard(context)) "1" else "0"

            val displayMetrics = context.resources.displayMetrics

            // 物理屏幕分辨率
            map["screen_width"] = displayMetrics.widthPixels.toString()
            map["screen_height"] = displayMetrics.heightPixels.toString()

            // 屏幕密度
            map["screen_density"] = displayMetrics.density.toString()
            map["screen_density_dpi"] = displayMetrics.densityDpi.toString()
            // Pixel sizes come from the context's display metrics, e.g. 1080 and 2340 give
            // screen_info "1080x2340".
            map["screen_info"] = displayMetrics.widthPixels.toString() + "x" + displayMetrics.heightPixels

            // 总 RAM / 存储
            // Written as whole numbers, the form RiskAssessor reads them in.
            map["total_ram_mb"] = getTotalRamMb(context).toLong().toString()
            // The fractional GB is truncated, e.g. 119.2 becomes "119"; RAM is already whole
            // megabytes.
            map["total_storage_gb"] = getTotalStorageGb().toLong().toString()

            // 电池信息
            val batteryInfo = getBatteryInfo(context)
            // getBatteryInfo always returns two entries, so both indexes are in range; both read
            // "unknown" when the battery service is missing or fails.
            map["battery_level"] = batteryInfo[0]
            map["is_charging"] = batteryInfo[1]

            // 蓝牙支持
            map["bluetooth"] = if (hasBluetooth(context)) "1" else "0"

            // Published only after every key is set, so unlocked readers never see a half-built
            // map.
            cache = map
            return map
        }
    }

    /**
     * 获取传感器数量。
     */
    private fun getSensorCount(context: Context): Int {
        // Counts sensors of every type; a missing SensorManager or an exception gives 0.
        return try {
            val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
            sensorManager?.getSensorList(Sensor.TYPE_ALL)?.size ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }
    /**
     * 获取电池信息（电量百分比 + 充电状态）。
     */
    private fun getBatteryInfo(context: Context): List<String> {
        // Always ends with two entries: level percentage first, then the "1"/"0" charging flag.
        val info = ArrayList<String>()
        try {
            val bm = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager
            if (bm != null) {
                val level = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
                val status = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS)
                // A full battery counts as charging.
                val isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                        status == BatteryManager.BATTERY_STATUS_FULL
                info.add(level.toString())
                info.add(if (isCharging) "1" else "0")
            }
        } catch (e: Exception) {
            // ignore
        }
        // Fallback when the service is absent or threw.
        if (info.isEmpty()) {
            info.add("unknown")
            info.add("unknown")
        }
        return info
    }

    private fun getBrand(): String = Build.BRAND

    /**
     * 获取首选 CPU ABI。
     */
    private fun getCpuAbi(): String {
        // The first entry is the most preferred ABI; an empty array gives an empty string.
        val abis = Build.SUPPORTED_ABIS
        if (abis != null && abis.isNotEmpty()) {
            return abis[0]
        }
        return ""
    }

    /**
     * 获取应用安装来源（应用商店包名等）。
     */
    fun getInstallerPackage(context: Context, packageName: String = context.packageName): String? {
        return try {
            // From Android 11 the install-source API is used, and the initiating package wins over
            // the installing one when both are known.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val installSource = context.packageManager.getInstallSourceInfo(packageName)
                installSource.initiatingPackageName ?: installSource.installingPackageName
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getInstallerPackageName(packageName)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // An unknown package or any other failure gives null, which getDeviceInfo stores as an
            // empty string.
            null
        }
    }

    private fun getModel(): String = Build.MODEL

    private fun getSystemVersion(): String = Build.VERSION.RELEASE

    /**
     * 获取设备总 RAM（MB）。
     */
    private fun getTotalRamMb(context: Context): Double {
        return try {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memInfo = ActivityManager.MemoryInfo()
            // totalMem is in bytes, and integer division floors it to whole MB before conversion,
            // e.g. 3,900,000,000 bytes gives 3719.
            am.getMemoryInfo(memInfo)
            (memInfo.totalMem / (1024 * 1024)).toDouble()
        } catch (e: Exception) {
            0.0
        }
    }

    /**
     * 获取总存储空间（GB）。
     */
    private fun getTotalStorageGb(): Double {
        return try {
            val stat = StatFs(Environment.getDataDirectory().path)
            // Measures the data partition in binary GB with a fraction, e.g. 128,000,000,000 bytes
            // is about 119.2.
            stat.totalBytes / (1024.0 * 1024 * 1024)
        } catch (e: Exception) {
            0.0
        }
    }

    /**
     * 检测是否设置了 HTTP 代理。
     */
    fun hasProxy(context: Context): Boolean {
        // 检查 HTTP 代理系统属性
        if (!TextUtils.isEmpty(java.lang.System.getProperty("http.proxyHost"))) {
            return true
        }
        try {
            val host = java.lang.System.getProperty("http.proxyHost")
            // A missing port parses as -1; a non-numeric port throws and is caught.
            val port = Integer.parseInt(java.lang.System.getProperty("http.proxyPort") ?: "-1")
            if (!TextUtils.isEmpty(host) && port != -1) {
                return true
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * 检测 SIM 卡是否就绪。
     */
    private fun hasSimCard(context: Context): Boolean {
        // Only SIM_STATE_READY counts, so absent, locked or unknown SIM states give false.
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return tm.simState == TelephonyManager.SIM_STATE_READY
    }

    private fun isDevelopmentEnabled(context: Context): Boolean {
        return try {
            // Reads the developer options flag; a missing value defaults to 0.
            Settings.Global.getInt(
                context.contentResolver,
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED,
                0
            ) > 0
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }

    private fun isEmulator(): Boolean {
        val brand = Build.BRAND
        val model = Build.MODEL
        val device = Build.DEVICE
        val product = Build.PRODUCT
        val hardware = Build.HARDWARE
        val manufacturer = Build.MANUFACTURER

        val brands = arrayOf("generic", "google_sdk", "sdk", "sdk_gphone")
        val models = arrayOf("sdk", "google_sdk", "Android SDK built for x86", "AOSP on IA Emulator")
        val devices = arrayOf("generic", "generic_x86", "generic_x86_64", "vbox86p")
        val products = arrayOf("sdk", "google_sdk", "sdk_phone", "sdk_x86")
        val hardwares = arrayOf("goldfish", "ranchu", "vbox86")
        val manufacturers = arrayOf("unknown", "Genymotion", "oracle")

        // Brand is lowercased and matched by substring, so any brand containing "sdk" matches.
        for (s in brands) {
            if (brand.lowercase(Locale.ROOT).contains(s)) {
                return true
            }
        }
        // Model is matched by substring and is case-sensitive.
        for (s in models) {
            if (model.contains(s)) {
                return true
            }
        }
        // Device, product and hardware need an exact, case-sensitive match.
        for (s in devices) {
            if (device.equals(s)) {
                return true
            }
        }
        for (s in products) {
            if (product.equals(s)) {
                return true
            }
        }
        for (s in hardwares) {
            if (hardware.equals(s)) {
                return true
            }
        }
        for (s in manufacturers) {
            // Manufacturer is compared ignoring case.
            if (manufacturer.equals(s, true)) {
                return true
            }
        }
        return false
    }

    /**
     * 检测是否存在已安装的 Root 管理应用（Superuser 类应用）。
     */
    fun hasSuperuserApp(context: Context): Boolean {
        val pm = context.packageManager
        val packages = arrayOf(
            "com.noshufou.android.su",
            "eu.chainfire.supersu",
            "com.koushikdutta.superuser",
            "com.kingroot.kinguser",
            "com.kingo.root",
            "com.topjohnwu.magisk"
        )
        // getPackageInfo throws NameNotFoundException for an absent package, so reaching the
        // return means that package is installed.
        for (pkg in packages) {
            try {
                pm.getPackageInfo(pkg, 0)
                return true
            } catch (e: PackageManager.NameNotFoundException) {
                // not installed, check next
            }
        }
        return false
    }

    /**
     * 云手机/虚拟机 设备检测。
     * 检测常见云手机厂商标识（红手指、雷电模拟器、Droid4X、MuMu、BlueStacks、LDPlayer 等）。
     */
    fun isCloudPhone(): Boolean {
        // Every field is lowercased so the lists below match regardless of case.
        val brand = Build.BRAND.lowercase(Locale.ROOT)
        val model = Build.MODEL.lowercase(Locale.ROOT)
        val manufacturer = Build.MANUFACTURER.lowercase(Locale.ROOT)
        val hardware = Build.HARDWARE.lowercase(Locale.ROOT)
        val product = Build.PRODUCT.lowercase(Locale.ROOT)

        // 常见云手机 / 模拟器 / 虚拟机品牌标识
        val cloudBrands = arrayOf(
            "redfinger", "cloudphone", "armour", "gignano",
            "bytecloud", "celong", "droid4x", "mumu", "ldplayer",
            "bluestacks", "nox", "xyaz", "syzs", "duoku",
            "tencent", "capp"
        )
        // Brand matches if it contains any listed mark as a substring.
        for (cb in cloudBrands) {
            if (brand.contains(cb)) return true
        }

        // 常见云手机型号标识
        val cloudModels = arrayOf(
            "redfinger", "cloud", "armour", "gignano",
            "rk3188", "rk3288", "rk3399", "mtk6595",
            "mtk6795", "px30", "rk3328", "rk3368"
        )
        // The list includes chip names, so a model such as one containing "rk3399" is flagged.
        for (cm in cloudModels) {
            if (model.contains(cm)) return true
        }

        // 常见云手机制造商标识
        val cloudHw = arrayOf(
            "redfinger", "armour", "asiarock", "rockchip",
            "amlogic", "allwinner", "actions", "sunchip",
            "ezcast"
        )
        // Manufacturer is matched by substring as well.
        for (ch in cloudHw) {
            if (manufacturer.contains(ch)) return true
        }

        // x86 硬件标识 + 特定产品名
        if ((hardware.contains("intel") || hardware.contains("amd")) &&
            (product.contains("android_x86") || product.contains("android-x86"))) {
            // Needs both an Intel or AMD hardware name and an android-x86 product name; either one
            // alone gives false.
            return true
        }

        return false
    }
}
