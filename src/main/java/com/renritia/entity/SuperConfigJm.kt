/*
 * Defines an immutable record of nine strings; with no defaults or nullable types,
 * kotlinx.serialization requires every field, non-null, when decoding.
 */
package com.renritia.entity

import kotlinx.serialization.Serializable

@Serializable
data class SuperConfigJm(
    val title: String,
    val subTitle: String,
    val tips1: String,
    val tips2: String,
    val tips3: String,
    val btn1: String,
    val btn2: String,
    val unlockTips: String,
    val success: String
)
