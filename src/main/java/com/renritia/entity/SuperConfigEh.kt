/*
 * Six required serialized strings; with no defaults, decoding fails unless every key is present.
 */
package com.renritia.entity

import kotlinx.serialization.Serializable

@Serializable
data class SuperConfigEh(
    val splashTitle: String,
    val splashLoading: String,
    val title: String,
    val subTitle: String,
    val btn1: String,
    val success: String
)
