/*
 * Serializable chapter record; isFree() and the isFree property both report whether free equals
 * "1".
 */
package com.renritia.entity

import kotlinx.serialization.Serializable

// 章节实体
@Serializable
data class Chapter(
    var bookId: String? = null,
    var chapterId: String? = null,
    var name: String? = null,
    var cover: String? = null,
    var free: String = "1",
    var itemCategory: Int = 0,
) {
    // "1" 表示免费章节
    fun isFree(): Boolean = "1" == free

    val isFree: Boolean
        /**
         * Renamed getter, because the property's JVM getter isFree() would clash with the function
         * above.
         */
        @JvmName("isFreeValue") get() = isFree()
}
