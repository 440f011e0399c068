/*
 * A kotlinx-serializable title and color pair, where fields missing during decoding take their
 * null defaults.
 */
package com.renritia.entity

import kotlinx.serialization.Serializable

@Serializable
data class Category(
    var title: String? = null,
    var color: String? = null,
)
