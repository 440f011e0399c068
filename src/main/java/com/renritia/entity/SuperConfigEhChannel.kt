/*
 * Serializable holder of two required strings; decoding fails if either is missing.
 */
package com.renritia.entity

import kotlinx.serialization.Serializable

@Serializable
data class SuperConfigEhChannel(
    val splashTitle: String,
    val splashLoading: String
)
