/*
 * Carries seven optional text values as a data class that kotlinx.serialization can encode and
 * decode.
 */
package com.renritia.entity

import kotlinx.serialization.Serializable

/**
 * Every property has a null default, so decoding still succeeds when a key is absent.
 */
@Serializable
data class Tips(
    var vip: String? = null,
    var task: String? = null,
    var vipWa: String? = null,
    var vipEh: String? = null,
    var vipJM: String? = null,
    var chapterTxt: String? = null,
    var chapterMore: String? = null,
)
