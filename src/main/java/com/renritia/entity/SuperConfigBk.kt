/*
 * Six required strings, decoded via kotlinx.serialization; a missing key fails decoding.
 */
package com.renritia.entity

import kotlinx.serialization.Serializable

@Serializable
data class SuperConfigBk(
    val title: String,
    val step: String,
    val subTitle: String,
    val btn1: String,
    val btn2: String,
    val success: String,
)
