/*
 * Holds app-wide helpers around the package manager, device identity and the build's channel.
 * Device and channel data are computed once and kept in private fields of the object, so later
 * calls return the cached values. Most functions default their Context to the one held by
 * AppState. The downloader relies on md5 for cache file names and on installApk and isApkValid for
 * the downloaded archive. getChannelInfo reads an encoded JSON entry from the app's own APK.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.core.content.FileProvider
import app.info.CryptoUtils
import app.session.AppState
import com.google.gson.Gson
import com.renritia.entity.ChannelInfo
import java.io.File
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.zip.ZipFile

object AppHelper {
    private var cachedAndroidId: String? = null

    private var channelInfo: ChannelInfo? = null

    /**
     * Returns a 32-character lowercase hex MD5 of the UTF-8 bytes, or null for empty input.
     */
    fun md5(text: String?): String? {
        if (TextChecks.isEmpty(text)) {
            return null
        }

        try {
            val hexDigits = StringBuffer()
            val algorithm = MessageDigest.getInstance("MD5")
            var hex: String
            val digest = algorithm.digest(text?.toByteArray(Charsets.UTF_8))
            for (element in digest) {
                hex = Integer.toHexString(0xFF and element.toInt())
                // A single hex digit gets a leading zero so that each byte takes two characters:
                // byte 0x0A gives "a", which is written as "0a".
                if (hex.length == 1) hexDigits.append(0.toString() + hex)
                if (hex.length != 1) hexDigits.append(hex)
            }
            return hexDigits.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            return null
        }
    }

    fun saveOaid(oaid: String?) {
        if (TextChecks.isNotEmpty(oaid)) {
            // Only a non-empty value is stored, so an empty result never replaces a value saved
            // earlier.
            MmkvStore.putString("oaid", oaid!!)
        }
    }

    fun launchApp(
        pkgName: String?,
        context: Context = AppState.getInstance().context
    ) {
        if (TextChecks.isEmpty(pkgName)) {
            return
        }
        try {
            val pm: PackageManager = context.packageManager
            val launchIntent = pm.getLaunchIntentForPackage(pkgName ?: "")
            launchIntent?.addCategory(Intent.CATEGORY_LAUNCHER)
            // Assigning flags replaces any flags already on the launch intent before NEW_TASK is
            // added, which lets the start work from a non-Activity context.
            launchIntent?.flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            launchIntent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(launchIntent)
        } catch (e: Exception) {
            // Any failure is shown as a toast rather than thrown.
            ToastHelper.showToast(e.message)
        }
    }

    fun getNonSystemPackageNames(
        context: Context = AppState.getInstance().context
    ): List<String> {
        val packageNames = ArrayList<String>()
        val packages = context.packageManager.getInstalledPackages(PackageManager.GET_META_DATA)
        for (pi in packages) {
            // Keeps only packages whose FLAG_SYSTEM bit is clear, which also drops updated system
            // apps because they keep that bit.
            if (pi.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM == 0) {
                packageNames.add(pi.packageName)
            }
        }
        return packageNames
    }

    /**
     * Applies the same filter as getNonSystemPackageNames but returns the full PackageInfo
     * objects.
     */
    fun getNonSystemPackages(
        context: Context = AppState.getInstance().context
    ): List<PackageInfo> {
        val packageNames: MutableList<PackageInfo> = ArrayList()
        val packages = context.packageManager.getInstalledPackages(PackageManager.GET_META_DATA)
        for (pi in packages) {
            if (pi.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM == 0) {
                packageNames.add(pi)
            }
        }
        return packageNames
    }

    val androidId: String
        get() {
            if (TextChecks.isNotEmpty(cachedAndroidId)) return cachedAndroidId!!

            // A null from Settings.Secure becomes an empty string, so the getter never returns
            // null.
            cachedAndroidId = Settings.Secure.getString(
                AppState.getInstance().context.contentResolver,
                Settings.Secure.ANDROID_ID
            ) ?: ""
            return cachedAndroidId!!
        }

    fun getAppName(context: Context = AppState.getInstance().context): String {
        val pm = context.packageManager
        val appInfo = pm.getPackageInfo(getAppPackage(), 0).applicationInfo
        return appInfo.loadLabel(pm).toString()
    }

    fun getChannelInfo(context: Context? = AppState.getInstance().context): ChannelInfo {
        val ctx = context ?: AppState.getInstance().context
        ?: throw IllegalStateException("Context is null")
        // The parsed channel is cached in channelInfo, so the APK is opened once per process
        // unless the entry is missing.
        if (channelInfo == null) {
            try {
                // The entry name comes from the configured channelFile pattern, filled with the
                // MD5 hex of the package name.
                val cacheFile = String.format(
                    AppState.getInstance().getAppJson().channelFile!!,
                    CryptoUtils.md5Hex(getAppPackage())
                )
                ZipFile(ctx.applicationInfo.sourceDir).use { zipFile ->
                    // No channel entry in the APK: hand out a default without caching it
                    val entry = zipFile.getEntry(cacheFile) ?: return ChannelInfo()
                    zipFile.getInputStream(entry).use { input ->
                        val content = input.bufferedReader(Charsets.UTF_8).use {
                            it.readText()
                        }
                        // The entry text is Base64-decoded before Gson parses it into ChannelInfo;
                        // an empty entry yields a default instance.
                        channelInfo = if (content.isNullOrEmpty()) {
                            ChannelInfo()
                        } else {
                            Gson().fromJson(
                                CryptoUtils.decodeBase64(content),
                                ChannelInfo::class.java
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any read or parse failure caches a default ChannelInfo, so later calls do not
                // retry.
                channelInfo = ChannelInfo()
            }
        }

        return channelInfo!!
    }

    /** The channel of this build: the site id of its channel file. */
    fun getChannel(): String = getChannelInfo().site_id ?: ""

    /** True when the server lists this app's package among the limited ones. */
    fun isLimitPackage(packages: List<String>?): Boolean = packages?.contains(getAppPackage()) == true

    /**
     * For example, an app labelled Demo at version 1.2.0 yields "Demo V1.2.0".
     */
    fun getSplashText(): String = getAppName() + " V" + getAppVersion()

    fun getRandomCountText(): String = TextHelper.randomInRange(100, 999).toString()

    fun getSiteId(context: Context = AppState.getInstance().context): String? {
        return getChannelInfo(context).site_id
    }

    val deviceId: String
        get() {
            // Prefers the stored OAID when it is longer than ten characters and lacks the leading
            // zero run; otherwise it falls back to androidId. Whichever wins is cached for the
            // life of the process.
            if (TextChecks.isNotEmpty(cachedDeviceId)) return cachedDeviceId!!
            val oaid = loadOaid()
            if (TextChecks.isNotEmpty(oaid) && oaid!!.length > 10 && !oaid.startsWith("000000")) {
                cachedDeviceId = oaid
                return cachedDeviceId!!
            }
            cachedDeviceId = androidId
            return cachedDeviceId!!
        }

    private var cachedDeviceId: String? = null
    fun getDownloadDir(
        type: Int,
        context: Context = AppState.getInstance().context
    ): String {
        // Resolves to the Download folder under the app's internal files directory and creates it
        // when absent; the returned absolute path has no trailing separator.
        val basePath = context.filesDir.absolutePath + File.separator + "Download" + File.separator
        val folder = File(basePath)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        return folder.absolutePath
    }

    fun loadOaid(): String? {
        return MmkvStore.getString("oaid")
    }

    fun getAppPackage(context: Context = AppState.getInstance().context): String {
        return context.packageName
    }

    fun getAppVersion(context: Context = AppState.getInstance().context): String {
        return try {
            // A missing versionName and any lookup error both give "unknown".
            context.packageManager.getPackageInfo(getAppPackage(), 0).versionName ?: "unknown"
        } catch (e: Exception) {
            "unknown"
        }
    }

    fun installApk(
        apkFile: File,
        context: Context = AppState.getInstance().context
    ) {
        try {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // A content URI from FileProvider, with its authority built from the package name,
            // lets the installer read a file in private storage; the read grant added below must
            // go with it.
            val uri = FileProvider.getUriForFile(
                context,
                "${getAppPackage(context)}.gdt.fileprovider",
                apkFile
            )
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The MIME type comes from the app JSON config rather than being fixed here.
            intent.setDataAndType(uri, AppState.getInstance().getAppJson().cpaArchive)
            context.startActivity(intent)
        } catch (e: Exception) {
            ToastHelper.showToast(e.message)
        }
    }

    fun isAppInstalled(
        packageName: String?,
        context: Context = AppState.getInstance().context
    ): Boolean {
        if (TextChecks.isEmpty(packageName)) return false
        return try {
            val pm = context.packageManager
            // For a package that is not installed, getPackageInfo throws, and that is mapped to
            // false.
            val pi = pm.getPackageInfo(packageName ?: "", PackageManager.GET_GIDS)
            pi != null
        } catch (e: Exception) {
            false
        }
    }

    fun isAnyInstalled(
        list: List<String>?,
        context: Context = AppState.getInstance().context
    ): Boolean {
        if (list == null) return false
        // Stops at the first installed name; a null or empty list gives false.
        for (packageName in list) {
            if (isAppInstalled(packageName)) return true
        }
        return false
    }

    fun isApkValid(
        file: File?,
        context: Context = AppState.getInstance().context
    ): Boolean {
        return try {
            if (file == null || !file.exists() || !file.isFile) return false
            val packageManager = context.packageManager
            // Parses the archive without installing it; a file the package manager cannot parse
            // yields no package name and so counts as invalid.
            val info = packageManager.getPackageArchiveInfo(file.absolutePath, PackageManager.GET_ACTIVITIES)
            TextChecks.isNotEmpty(info?.packageName)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }


}
