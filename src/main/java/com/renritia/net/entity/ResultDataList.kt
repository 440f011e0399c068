/*
 * Serializable reply holding an optional list, a status code and a message.
 */
package com.renritia.net.entity

import com.google.errorprone.annotations.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class ResultDataList<T>(var list: List<T>? = null, var code: Int = 0, var message: String? = null) {
    /**
     * Only code 1 succeeds; the default 0 fails.
     */
    fun isSuccess(): Boolean {
        return code == 1
    }
}
