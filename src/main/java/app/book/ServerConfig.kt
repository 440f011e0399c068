/*
 * Keeps the current API host in memory and mirrors it in MmkvStore under the key "api", so a host
 * chosen by HostChecker is kept across restarts. All readers go through hostInfo, which refills
 * the field from storage while it is empty. getBaseUrl and isHostValid both build on hostInfo.
 */
package app.book

import app.util.MmkvStore
import app.util.TextChecks

/**
 * 服务器配置单例类，管理 API 主机地址与状态。
 *
 * 负责持有当前 API 主机地址、构建 Base URL 并提供主机有效性校验。
 * 主机地址会持久化存储。
 */
class ServerConfig {
    // 内部持有的 API 主机地址（可能为空或持久化恢复）
    private var host: String? = ""

    companion object {
        /**
         * 单例引用，创建时加锁保证线程安全。
         */
        private var instance: ServerConfig? = null

        /**
         * 获取 ServerConfig 单例实例。
         *
         * @return ServerConfig 唯一实例
         */
        fun getInstance(): ServerConfig {
            // The lock covers only creation, so concurrent first callers share one instance, but
            // every later call still takes the lock.
            synchronized(ServerConfig::class.java) {
                if (instance == null) {
                    instance = ServerConfig()
                }
            }
            return instance!!
        }
    }

    /**
     * 获取当前服务器主机地址。
     *
     * 优先返回内存缓存，其次从持久化存储加载。
     *
     * @return 主机地址字符串，无有效地址时返回空字符串
     */
    val hostInfo: String
        get() {
            // A null or empty field triggers a storage read on every access. After setHost(""),
            // each read therefore fetches "" from storage again.
            if (TextChecks.isEmpty(this.host)) {
                this.host = MmkvStore.getString("api", "")
            }
            val cachedHost = this.host
            if (TextChecks.isEmpty(cachedHost)) {
                return ""
            }
            return cachedHost!!
        }

    /**
     * 设置服务器主机地址并持久化存储。
     *
     * @param host 主机地址
     */
    fun setHost(host: String) {
        // Storage is written before the field, and an empty host is written too, which clears the
        // persisted value.
        MmkvStore.putString("api", host)
        this.host = host
    }

    /**
     * 获取完整 API 基础 URL。
     *
     * 格式：http://{host}/api/
     *
     * @return API 基础 URL 字符串
     */
    fun getBaseUrl(): String {
        return "http://" + this.hostInfo + "/api/"
    }

    /**
     * 检查服务器主机是否有效（非空）。
     *
     * @return true 表示主机地址有效
     */
    fun isHostValid(): Boolean {
        return TextChecks.isNotEmpty(this.hostInfo)
    }
}
