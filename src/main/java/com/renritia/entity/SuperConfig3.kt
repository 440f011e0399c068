/*
 * Carries five strings and a list of tips as one serializable value.
 */
package com.renritia.entity

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails when any key is missing.
 */
@Serializable
data class SuperConfig3(
    val btn1: String,
    val btn2: String,
    val error: String,
    val step1: String,
    val success: String,
    val tips: List<String>
)
