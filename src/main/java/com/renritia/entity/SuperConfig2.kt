/*
 * Holds a set of text values decoded with kotlinx.serialization; no field has a default, so
 * decoding fails if any key is missing.
 */
package com.renritia.entity

import kotlinx.serialization.Serializable

/**
 * The generated serializer matches keys by property name, and a null value fails because every
 * property is non-null.
 */
@Serializable
data class SuperConfig2(
    val btn: String,
    val error: String,
    val free: String,
    val tips2: String,

    val half: String,
    val label1: String,
    val label2: String,

    val oprice: String,
    val success: String,
    val tag1: String,
    val tag2: String,
    val tag3: String,
    val tag4: String,
    val tips1: String,
    val unlock: String,
    val year: String
)
