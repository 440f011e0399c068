/*
 * Keeps the reader's user profile and usage counters, backed by MmkvStore, in a lazily created
 * singleton. Construction seeds a random guest uid, nickname and avatar from the app JSON under
 * the keys "uid", "nick" and "avatar". Account values live under other keys ("id", "nic", "avt",
 * "token", "user"); the setters write them, and the getters read them back when their in-memory
 * copy is empty. saveUserInfo stores a server profile and derives limits and flags from its online
 * config, while createUserInfo builds a local profile from the guest values; counters compared
 * against those limits decide whether the user screen opens.
 */
package app.session

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import app.util.AppHelper
import app.util.MmkvStore
import app.util.TextChecks
import app.util.TextHelper
import com.google.gson.Gson
import com.renritia.entity.AppJson
import com.renritia.entity.OnlineConfig
import com.renritia.entity.TipsData
import com.renritia.entity.UserInfo
import com.renritia.ui.activity.UserActivity

class UserSession {
    private var handler: Handler? = null
    private var userInfo: UserInfo? = null
    private var id: String? = null
    private var avatar: String? = null
    private var nickname: String? = null
    private var token: String? = null

    /**
     * This value is held only in memory. It stays 0 until saveUserInfo or createUserInfo runs, and
     * getUserInfo restoring a stored profile does not recompute it.
     */
    var bookLimit: Int = 0
        @JvmName("bookLimitValue") get
        private set
    var unlockVipCount: Int = 0
        @JvmName("unlockVipCountValue") get
        private set

    init {
        // Seed a random guest profile from the app config when none is stored yet.
        val appJson: AppJson = AppState.getInstance().getAppJson()
        // A null list in the app JSON stores an empty string.
        if (TextChecks.isEmpty(MmkvStore.getString("uid"))) {
            MmkvStore.putString(
                "uid",
                appJson.uid?.get(TextHelper.randomInRange(0, appJson.uid!!.size - 1)) ?: ""
            )
        }
        if (TextChecks.isEmpty(MmkvStore.getString("nick"))) {
            MmkvStore.putString(
                "nick",
                appJson.nick?.get(TextHelper.randomInRange(0, appJson.nick!!.size - 1)) ?: ""
            )
        }
        if (TextChecks.isEmpty(MmkvStore.getString("avatar"))) {
            MmkvStore.putString(
                "avatar",
                appJson.avatar
                    ?.get(TextHelper.randomInRange(0, appJson.avatar!!.size - 1)) ?: ""
            )
        }

        // Empty in-memory values make the getters read the stored account keys on first use.
        id = ""
        nickname = ""
        token = ""
        avatar = ""
    }

    fun setAvatar(value: String) {
        MmkvStore.putString("avt", value)
        this.avatar = value
    }

    fun setId(value: String) {
        MmkvStore.putString("id", value)
        this.id = value
    }

    fun saveUserInfo(userInfo: UserInfo?) {
        if (userInfo != null) {
            // userid, nickname and token must be non-null here; the !! throws otherwise.
            setId(userInfo.userid!!)
            setNickname(userInfo.nickname!!)
            setToken(userInfo.token!!)
            setAvatar(userInfo.avatar ?: "")
            // For a limited package both counts become "0" before they are read below.
            // unlockVipCount is then 0, so isVipLimitReached is true for any current count and
            // openUserActivity never starts the screen.
            if (AppHelper.isLimitPackage(userInfo.app_config?.limit_package)) {
                userInfo.app_config?.popup_cpm_num = "0"
                userInfo.app_config?.unlock_vip_num = "0"
            }
            // This must be assigned before the getOnlineConfig calls below, which read the config
            // through getUserInfo.
            this.userInfo = userInfo
            unlockVipCount = TextHelper.parseIntOrZero(getOnlineConfig().unlock_vip_num)
            // popup_cpm_num is how many ads MoreChapterDialog plays for one book.
            bookLimit = TextHelper.parseIntOrZero(getOnlineConfig().popup_cpm_num)
            MmkvStore.putString(
                "certificate",
                userInfo.portal_credential.toString()
            )
            MmkvStore.putString("user", Gson().toJson(userInfo))

            // Each flag is true only when its config value equals "1". The "online" flag is the
            // one AppState.isOnline checks.
            MmkvStore.putBoolean(
                "status",
                TextChecks.isEqual("1", getOnlineConfig().limit_ad)
            )
            MmkvStore.putBoolean(
                "ad_virtual",
                TextChecks.isEqual("1", getOnlineConfig().virtual_advert)
            )
            MmkvStore.putBoolean(
                "online",
                TextChecks.isEqual("1", getOnlineConfig().online_content_enabled)
            )
        }
    }

    fun setNickname(value: String) {
        MmkvStore.putString("nic", value)
        this.nickname = value
    }

    fun setToken(value: String) {
        MmkvStore.putString("token", value)
        this.token = value
    }

    fun showUserActivity(delaySeconds: Int, context: Context) {
        // Drops any launch still waiting from an earlier call, so only the latest request opens
        // the screen.
        cancelPendingLaunch()
        if (delaySeconds > 0) {
            // Example: delaySeconds 3 posts the launch 3000 ms later on the main looper. A value
            // of 0 or below opens the screen at once.
            this.handler = Handler(Looper.getMainLooper())
            this.handler!!.postDelayed(
                Runnable { launchUserActivity(this, context) },
                (delaySeconds * 1000).toLong()
            )
            return
        }
        openUserActivity(context)
    }

    fun openUserActivity(context: Context?) {
        if (isVipLimitReached()) {
            return
        }
        val intent = Intent(context, UserActivity::class.java)
        // This flag is needed because the context may not be an activity, for example the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context?.startActivity(intent)
    }

    fun incrementBookCount(bookId: String?): Int {
        val count = getMoreBookCount(bookId) + 1
        // A null bookId still forms a key, "more_book_null", which all null ids share.
        MmkvStore.putInt("more_book_$bookId", count)
        return count
    }

    /**
     * "current" is the count that isVipLimitReached compares with unlockVipCount.
     */
    fun incrementCurrentCount() {
        MmkvStore.putInt("current", getCurrentCount() + 1)
    }

    fun incrementVideoCount(): Int {
        // A missing value counts as 0, so the first call stores and returns 1.
        val v = (MmkvStore.getInt("video", 0) ?: 0) + 1
        MmkvStore.putInt("video", v)
        return v
    }

    fun incrementRewardCount(): Int {
        val v = (MmkvStore.getInt("reward", 0) ?: 0) + 1
        MmkvStore.putInt("reward", v)
        return v
    }

    fun clearUser() {
        // The store keys are blanked first, then the setters write the same empty values again and
        // clear the fields. The guest keys are kept, so createUserInfo later restores the same
        // guest profile.
        MmkvStore.putString("id", "")
        MmkvStore.putString("avt", "")
        MmkvStore.putString("nic", "")
        MmkvStore.putString("token", "")
        MmkvStore.putString("user", "")
        userInfo = null
        setId("")
        setAvatar("")
        setNickname("")
        setToken("")
    }

    fun hasCurrentCount(): Boolean {
        return getCurrentCount() > 0
    }

    fun getMoreBookCount(bookId: String?): Int {
        return MmkvStore.getInt("more_book_$bookId", 0) ?: 0
    }

    fun getBookLimit(): Int {
        return this.bookLimit
    }

    fun getOnlineConfig(): OnlineConfig {
        // A missing profile or config yields default objects, so callers never get null.
        return (getUserInfo().app_config ?: OnlineConfig())
    }

    fun getTipsData(): TipsData {
        return (getOnlineConfig().tips_data ?: TipsData())
    }

    fun getRewardCount(): Int {
        return MmkvStore.getInt("reward", 0) ?: 0
    }

    fun getAvatar(): String {
        // An empty field falls back to the stored value on every call until a non-empty one is
        // found.
        if (avatar!!.isEmpty()) {
            avatar = MmkvStore.getString("avt") ?: ""
        }
        return avatar!!
    }

    fun getId(): String {
        if (id!!.isEmpty()) {
            id = MmkvStore.getString("id") ?: ""
        }
        return id!!
    }

    fun getUserInfo(): UserInfo {
        if (userInfo == null) {
            val json: String = MmkvStore.getString("user") ?: ""
            // After clearUser the stored JSON is empty, so each call returns a new blank UserInfo
            // and nothing is cached.
            if (json.isNotEmpty()) {
                userInfo = Gson().fromJson(json, UserInfo::class.java)
            }
        }
        return (userInfo ?: UserInfo())
    }

    fun getNickname(): String {
        if (nickname!!.isEmpty()) {
            nickname = MmkvStore.getString("nic") ?: ""
        }
        return nickname!!
    }

    fun getToken(): String {
        if (token!!.isEmpty()) {
            token = MmkvStore.getString("token") ?: ""
        }
        return token!!
    }

    fun getVideoCount(): Int {
        return MmkvStore.getInt("video", 0) ?: 0
    }

    fun getCurrentCount(): Int {
        return MmkvStore.getInt("current", 0) ?: 0
    }

    fun getUnlockVipCount(): Int {
        return this.unlockVipCount
    }

    fun syncCachedProfile() {
        val appJson = AppState.getInstance().getAppJson()
        // Fills in again any of the three guest keys that is empty now, exactly as construction
        // does.
        if (TextChecks.isEmpty(MmkvStore.getString("uid"))) {
            MmkvStore.putString(
                "uid",
                appJson.uid?.get(TextHelper.randomInRange(0, appJson.uid!!.size - 1)) ?: ""
            )
        }
        if (TextChecks.isEmpty(MmkvStore.getString("nick"))) {
            MmkvStore.putString(
                "nick",
                appJson.nick
                    ?.get(TextHelper.randomInRange(0, appJson.nick!!.size - 1)) ?: ""
            )
        }
        if (TextChecks.isEmpty(MmkvStore.getString("avatar"))) {
            MmkvStore.putString(
                "avatar",
                appJson.avatar
                    ?.get(
                        TextHelper.randomInRange(
                            0,
                            appJson.avatar!!.size - 1
                        )
                    ) ?: ""
            )
        }
    }

    fun isVipLimitReached(): Boolean {
        // Example: with unlock_vip_num "2", counts 0 and 1 are below the limit and 2 reaches it. A
        // limit of 0 is reached at once.
        return getCurrentCount() >= getUnlockVipCount()
    }

    // Property forms of the getters here, for callers that read them as properties.
    val isVipLimitReached: Boolean
        @JvmName("isVipLimitReachedValue") get() = isVipLimitReached()

    val hasCurrentCount: Boolean
        get() = hasCurrentCount()

    val currentCount: Int
        @JvmName("currentCountValue") get() = getCurrentCount()

    val rewardCount: Int
        @JvmName("rewardCountValue") get() = getRewardCount()

    val onlineConfig: OnlineConfig
        @JvmName("onlineConfigValue") get() = getOnlineConfig()

    fun isBookLimitReached(bookId: String?): Boolean {
        // Example: with popup_cpm_num "3", a book reaches the limit after its third
        // incrementBookCount.
        return getMoreBookCount(bookId) >= getBookLimit()
    }

    fun createUserInfo(): UserInfo {
        syncCachedProfile()
        val userInfo = UserInfo()
        // The guest values are copied into the account keys through setId and setNickname. The
        // avatar is set only in memory and is not written under "avt".
        userInfo.userid = MmkvStore.getString("uid", "")
        userInfo.nickname = MmkvStore.getString("nick", "")
        userInfo.avatar = MmkvStore.getString("avatar", "")
        setId(userInfo.userid!!)
        setNickname(userInfo.nickname!!)
        this.avatar = userInfo.avatar!!
        userInfo.app_config = OnlineConfig()
        this.userInfo = userInfo
        unlockVipCount = TextHelper.parseIntOrZero(getOnlineConfig().unlock_vip_num)
        bookLimit = TextHelper.parseIntOrZero(getOnlineConfig().popup_cpm_num)
        // It is saved as JSON under "user" so getUserInfo can restore it later.
        MmkvStore.putString("user", Gson().toJson(userInfo))
        return userInfo
    }

    fun resetCounters() {
        // Per-book counts under the "more_book_" keys are not reset here.
        MmkvStore.putInt("current", 0)
        MmkvStore.putInt("reward", 0)
        MmkvStore.putInt("video", 0)
    }

    fun cancelPendingLaunch() {
        if (this.handler != null) {
            this.handler!!.removeCallbacksAndMessages(null)
            this.handler!!.removeMessages(0)
        }
    }

    companion object {
        @Volatile
        private var singleton: UserSession? = null

        /**
         * Uses the same double-checked locking as AppState.getInstance.
         */
        fun getInstance(): UserSession {
            if (singleton == null) {
                synchronized(this) {
                    if (singleton == null) {
                        singleton = UserSession()
                    }
                }
            }
            return singleton!!
        }

        val instance: UserSession
            @JvmName("instanceValue") get() = getInstance()

        /**
         * The delayed Runnable in showUserActivity calls this, so the limit is checked when the
         * launch runs, not when it was scheduled.
         */
        private fun launchUserActivity(session: UserSession, context: Context) {
            session.openUserActivity(context)
        }
    }
}
