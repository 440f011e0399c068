/*
 * Holds fourteen required string values as one immutable record that kotlinx.serialization can
 * encode and decode.
 */
package com.renritia.entity

import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails unless the input supplies every field.
 */
@Serializable
data class SuperConfig4(
    val btn1: String,
    val btn2: String,
    val enter: String,
    val error: String,
    val label1: String,
    val label2: String,
    val label3: String,
    val label4: String,
    val label5: String,
    val line: String,
    val loading: String,
    val success: String,
    val tips: String,
    val people: String,
)
