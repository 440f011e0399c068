/*
 * Serializable settings for one task kind; kotlinx decoding fills absent fields with these
 * defaults.
 */
package com.renritia.entity

import kotlinx.serialization.Serializable

@Serializable
data class Task(
    var num: Int = 3,// 任务数量
    var mode: Int = 1,//任务模式
    var path: String? = null,
    var packageName: String? = null
)
