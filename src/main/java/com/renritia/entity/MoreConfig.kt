/*
 * Serializable config pairing a nullable path with a nullable package name.
 */
package com.renritia.entity

import kotlinx.serialization.Serializable

@Serializable
data class MoreConfig(
    var path: String? = null,
    var packageName: String? = null
)
