/*
 * Serializable holder of five required strings; none has a default value.
 */
package com.renritia.entity

import kotlinx.serialization.Serializable

@Serializable
data class SuperConfigGH(
    val title: String,
    val subTitle: String,
    val btn1: String,
    val btn2: String,
    val success: String
)
