package com.renritia.net.entity

import app.util.TextChecks
import com.google.errorprone.annotations.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class ResultData<T>(var data: T? = null, var code: Int = 0, var message: String? = null) {
    fun isSuccess(): Boolean {
        // Only code 1 counts as success, so the default code 0 reads as failure.
        return code == 1
    }

    fun error(): String {
        return if (TextChecks.isEmpty(message)) "" else message!!
    }
}

/**
 * The untyped form, for replies whose payload the reader casts itself.
 */
typealias AnyResultData = ResultData<Any?>
