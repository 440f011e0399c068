/*
 * Holds process-wide app state in a lazily created singleton. It caches the app JSON and config
 * loaded from BookRepository, sets up storage, image caching, analytics and ads in init, and
 * answers feature checks. It also registers itself for activity lifecycle callbacks to measure the
 * time from a pause to the next resume. init must run before getContext, isOnline or anything that
 * reads the store, because getContext dereferences the stored application with !!.
 */
package app.session

import ads.AdLoader
import app.book.ServerConfig
import app.util.AppHelper
import app.util.BookRepository
import app.util.CartoonLog
import app.util.MmkvStore
import com.bumptech.glide.load.engine.cache.LruResourceCache
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.umeng.commonsdk.UMConfigure
import com.renritia.entity.AppJson
import com.renritia.entity.Config

class AppState : Application.ActivityLifecycleCallbacks {
    private var application: Application? = null
    /**
     * This is the time of the first pause after a resume. Because of the paused flag, later pauses
     * before the next resume leave it unchanged.
     */
    private var startTime: Long = 0
    // Elapsed time between the last pause and the following resume.
    private var foregroundMillis: Long = 0
    private var paused = false
    private var loadedConfig: Config? = null
    private var shown: Boolean = false
    private var loadedAppJson: AppJson? = null

    fun getAppJson(): AppJson {
        if (this.loadedAppJson == null) {
            this.loadedAppJson = BookRepository.loadAppJson()
        }
        // When the repository returns null, a fresh empty AppJson is returned but not cached, so
        // the next call tries loading again.
        return this.loadedAppJson ?: AppJson()
    }

    val foregroundSeconds: Int
        get() {
            val millis = this.foregroundMillis
            if (millis > 0) {
                // Example: 125400 ms gives 125 seconds, which foregroundMin turns into 2.
                return (millis / 1000).toInt()
            }
            return 0
        }

    fun getConfig(): Config {
        if (this.loadedConfig == null) {
            this.loadedConfig = BookRepository.loadConfig()
        }
        return this.loadedConfig ?: Config()
    }

    // Property forms of the getters here, for callers that read them as properties.
    val appJson: AppJson
        @JvmName("appJsonValue") get() = getAppJson()

    val config: Config
        @JvmName("configValue") get() = getConfig()

    val context: Context
        @JvmName("contextValue") get() = getContext()

    val isTestMode: Boolean
        @JvmName("isTestModeValue") get() = isTestMode()

    val needsConsent: Boolean
        get() = needsConsent()

    val isOnline: Boolean
        @JvmName("isOnlineValue") get() = isOnline()

    // The same pause-to-resume time in whole minutes, as the task screens compare it.
    val foregroundMin: Int
        get() = foregroundSeconds / 60

    fun init(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
        this.application = application
        CartoonLog.enabled = true
        // The application is stored first because getContext, used here, throws while it is still
        // null.
        MmkvStore.init(getContext())
        loadedAppJson = BookRepository.loadAppJson()
        // The memory cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes.
        Glide.init(
            application, GlideBuilder().setMemoryCache(
                LruResourceCache(
                    (50 * 1024 * 1024).toLong()
                )
            )
        )
        UMConfigure.preInit(application, appJson?.umKey, AppHelper.getChannel())
        AdLoader.init(application)
    }

    fun isEnabled(): Boolean {
        return true
    }

    fun getContext(): Context {
        return this.application?.applicationContext!!
    }

    fun isTestMode(): Boolean {
        return false
    }

    fun needsConsent(): Boolean {
        return false
    }

    fun isOnline(): Boolean {
        // The stored online flag only counts while the server host is valid. The flag itself is
        // written by UserSession.saveUserInfo from online_content_enabled.
        if (!ServerConfig.getInstance().isHostValid()) {
            return false
        }
        return (MmkvStore.getBoolean("online", false) ?: false)
    }

    fun isReady(): Boolean {
        return true
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
        if (!this.paused) {
            this.paused = true
            // It is cleared on pause, so foregroundSeconds reads 0 until the matching resume.
            this.foregroundMillis = 0
            this.startTime = System.currentTimeMillis()
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (this.paused) {
            this.paused = false
            this.foregroundMillis = System.currentTimeMillis() - this.startTime
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    fun release(application: Application) {
        application.unregisterActivityLifecycleCallbacks(this)
    }

    fun setShown(shown: Boolean) {
        this.shown = shown
    }

    companion object {
        @Volatile
        private var singleton: AppState? = null

        /**
         * This is double-checked locking. The volatile field lets the unlocked first check see an
         * instance built by another thread, and the second check inside the lock keeps two threads
         * from both creating one.
         */
        fun getInstance(): AppState {
            if (singleton == null) {
                synchronized(this) {
                    if (singleton == null) {
                        singleton = AppState()
                    }
                }
            }
            return singleton!!
        }

        val instance: AppState
            @JvmName("instanceValue") get() = getInstance()
    }
}
