package app.util

import android.util.Log

/**
 * 统一日志工具
 *
 * 功能：
 * - 统一 TAG
 * - 日志开关控制
 */
object CartoonLog {

    // ===== 配置 =====
    var tag = "Cartoon"         // 默认 TAG
    var enabled = true          // 是否输出日志

    /**
     * 输出日志
     */
    fun log(log: String, customTag: String? = null) {
        if (enabled == false) return  // 关闭日志

        // customTag overrides the shared tag for this one call only.
        val finalTag = customTag ?: tag
        Log.d(finalTag, log)
    }
}
