/*
 * Runs on its own thread to pick the first reachable API host. run reads the candidate list from
 * AppState, and checkHost probes each host with a blocking GET through one shared OkHttpClient.
 * The first host that passes is stored in ServerConfig. The listener is called on this background
 * thread, with true on the first match or false after every candidate fails. The URL template is
 * read once at construction, while the host list is read only when the thread starts.
 */
package app.book

import app.session.AppState
import java.net.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * API 服务器可达性检测线程。
 *
 * 遍历候选主机列表，发送 GET 探测请求验证服务器是否可用。
 * 响应体中包含该主机名时视为不可用。
 * 所有候选主机耗尽后通知监听器检测失败。
 */
class HostChecker(// 检测结果回调
    private val listener: HostCheckListener?
) : Thread() {
    // API 地址字符串模板，%s 为占位符
    private val urlTemplate: String?

    // 候选 API 主机列表
    private var hosts: List<String>? = null

    // 已尝试的次数（每次检测递增）
    private var attemptCount = -1

    // 懒加载的 OkHttpClient 实例
    private var client: OkHttpClient? = null

    /**
     * 注册结果回调的接口。
     */
    interface HostCheckListener {
        /**
         * 主机检测结果通知。
         *
         * @param isOk 是否找到可用的服务器
         */
        fun onResult(isOk: Boolean)
    }

    /**
     * 初始化，从 AppState 读取 API 地址模板。
     */
    init {
        // Read once here, so later changes to the template in AppState do not reach an existing
        // checker.
        this.urlTemplate = AppState.getInstance().getAppJson().host
    }

    /**
     * 获取（懒加载的）OkHttpClient。
     *
     * 使用 3 秒写超时 / 3 秒读超时 / 3 秒连接超时，
     * 启用连接失败重试，禁用代理以确保直接连接。
     *
     * @return OkHttpClient 实例
     */
    private fun getClient(): OkHttpClient {
        // Reached only through checkHost from run, so one client is built on first use and reused
        // for every host probed in a run.
        if (client == null) {
            client = OkHttpClient.Builder().writeTimeout(
                3, TimeUnit.SECONDS
            ).readTimeout(3, TimeUnit.SECONDS)
                .connectTimeout(3, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .proxy(Proxy.NO_PROXY)
                .build()
        }
        return client!!
    }

    /**
     * 检测指定主机是否可用。
     *
     * 发送 GET 探测请求并检查响应：
     * 响应体不包含该主机名且请求成功时，
     * 将主机保存到 ServerConfig 并返回 true。
     *
     * @param host 候选主机地址
     * @return true=可用, false=不可用
     */
    private fun checkHost(host: String): Boolean {
        attemptCount += 1

        val baseUrl = String.format(this.urlTemplate!!, host)
        try {
            val ok = getClient()
            val request = Request.Builder()
                .url(baseUrl)
                .get()
                .build()

            val call: Call = ok.newCall(request)
            // execute blocks this thread until a response arrives or a 3-second timeout fires.
            // Timeouts and connection errors throw and land in the catch below.
            val response = call.execute()
            if (response == null) {
                return false
            }

            val responseBody = response.body
            // The whole body is read into memory, and a missing body counts as empty text.
            val responseStr = (responseBody?.string() ?: "")
            val responseCode = response.code
            val responseCheck = response.isSuccessful
            // A body that mentions the candidate host rejects it even when the status is 2xx.
            if (responseStr.contains(host)) return false

            // 请求成功 → 该主机可用
            if (responseCheck) {
                // Only a 2xx response whose body does not contain the host name gets here; setHost
                // also persists the host.
                ServerConfig.getInstance().setHost(host)
                return true
            }
        } catch (e: Throwable) {
            // 网络异常或 SSL 错误等不抛出，返回 false 让循环继续尝试下一个主机
        }

        return false
    }

    /**
     * 通知调用方检测结果。
     *
     * 仅在监听器非空时触发回调。
     *
     * @param isOk 是否找到可用服务器
     */
    private fun sendMessageToTarget(isOk: Boolean) {
        listener?.onResult(isOk)
    }

    /**
     * 线程入口，遍历候选主机列表依次检测。
     *
     * 遍历所有候选主机：
     * - 找到可用主机 → 通知成功并结束
     * - 所有主机均不可用 → 清空 ServerConfig 中的主机地址并通知失败
     */
    override fun run() {
        super.run()

        this.hosts = AppState.getInstance().getAppJson().hosts
        // Hosts are tried strictly in list order and the loop stops at the first success, so later
        // hosts are never probed.
        for (host in this.hosts!!) {
            if (checkHost(host)) {
                sendMessageToTarget(true)
                return
            }
        }

        // Reached after every candidate fails, or at once for an empty list. Storing an empty host
        // makes ServerConfig.isHostValid return false.
        ServerConfig.getInstance().setHost("")
        sendMessageToTarget(false)
    }
}
