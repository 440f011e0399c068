/*
 * Three pieces of shared state drive the flow. updateCheckTime records the click time and network,
 * and refreshPackages snapshots the installed non-system apps; later calls compare against both.
 * findCachedFile scans that network's folders for APKs modified since the click. resolvePackage
 * stores the first app not in the snapshot, and reset clears all three so nothing matches until
 * the next click and snapshot.
 */
package task.cache

import app.session.AppState
import app.util.AppHelper
import app.util.BookRepository
import app.util.MmkvStore
import app.util.TextChecks
import com.renritia.entity.Task
import java.io.File

/**
 * Tracks a CPM task: the time of the last ad click, the APK that the clicked ad's network
 * downloaded into its cache folder (AppJson taskCacheTX / CSJ / KS, relative to the app's
 * external files folder) and the app installed since, kept under "lastPackage".
 */
object TaskCacheManager {
    // Network firm ids that the ad SDK reports for Tencent, Pangle (CSJ) and Kuaishou.
    private const val NETWORK_TX = 8
    private const val NETWORK_CSJ = 15
    private const val NETWORK_KS = 28

    /** When a task ad was last clicked (ms); 0 when none was. */
    var lastCheckTime: Long = 0
        private set
    /**
     * 0 means no click was recorded; cacheFolders then searches all three folders.
     */
    private var networkFirmId = 0
    /**
     * Null until refreshPackages runs; while it is null, resolvePackage only reads the stored
     * name.
     */
    private var installed: Set<String>? = null

    /**
     * Called at the ad click: the id given here narrows findCachedFile to that network's folder.
     */
    fun updateCheckTime(networkFirmId: Int) {
        lastCheckTime = System.currentTimeMillis()
        this.networkFirmId = networkFirmId
    }

    /** Notes the apps installed now, so that one installed later is found. */
    fun refreshPackages() {
        installed = AppHelper.getNonSystemPackageNames().toSet()
    }

    /** Keeps an app installed since the last look, then looks again from now. */
    fun update() {
        // The order matters: resolving first compares with the old snapshot, whereas refreshing
        // first would leave nothing new to find.
        resolvePackage()
        refreshPackages()
    }

    /** The app installed for the task, or empty. */
    fun resolvePackage(): String? {
        val before = installed
        if (before != null) {
            // Only the first app missing from the snapshot is kept, so with two new installs the
            // pick follows the order the list is returned in.
            val added = AppHelper.getNonSystemPackageNames().firstOrNull { it !in before }
            if (added != null) {
                MmkvStore.putString("lastPackage", added)
            }
        }
        // Returns the stored name even when nothing new was found, so a name from an earlier task
        // stays until it is overwritten.
        return MmkvStore.getString("lastPackage")
    }

    /** The newest APK that the clicked ad's network saved since the click. */
    fun findCachedFile(): File? {
        // With no click recorded there is no time to compare file times against.
        if (lastCheckTime <= 0) return null
        // A missing or unreadable folder gives null from listFiles and adds nothing. For example,
        // a file stamped 12000 ms passes a click at 12800 ms, since 12000 + 1000 >= 12800.
        return cacheFolders().flatMap { it.listFiles()?.toList() ?: emptyList() }
            // File times may be whole seconds, so a second's slack.
            .filter { it.isFile && it.name.endsWith(".apk") && it.lastModified() + 1000 >= lastCheckTime }
            .maxByOrNull { it.lastModified() }
    }

    fun reset() {
        lastCheckTime = 0
        networkFirmId = 0
        installed = null
    }

    /**
     * The CPA task while its app is not installed yet, else the CPM task; its mode picks the screen.
     */
    fun getCpmTask(): Task {
        val config = BookRepository.loadTaskConfig()
        val cpa = config.cpa
        // A CPA task with a blank package name is skipped, since whether it is installed cannot be
        // checked.
        if (cpa != null && TextChecks.isNotEmpty(cpa.packageName) && !AppHelper.isAppInstalled(cpa.packageName)) {
            return cpa
        }
        // With no CPM task configured, an empty Task is returned rather than null.
        return config.cpm ?: Task()
    }

    private fun cacheFolders(): List<File> {
        val json = AppState.getInstance().getAppJson()
        val paths = when (networkFirmId) {
            NETWORK_TX -> listOf(json.taskCacheTX)
            NETWORK_CSJ -> listOf(json.taskCacheCSJ)
            NETWORK_KS -> listOf(json.taskCacheKS)
            else -> listOf(json.taskCacheTX, json.taskCacheCSJ, json.taskCacheKS)
        }
        val context = AppState.getInstance().getContext()
        // Falls back to internal files when external storage is unavailable.
        val root = context.getExternalFilesDir(null) ?: context.filesDir
        // Blank paths are dropped before the !!, so it never meets a null.
        return paths.filter { TextChecks.isNotEmpty(it) }.map { File(root, it!!) }
    }
}
