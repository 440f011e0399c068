/*
 * One mutable on/off flag plus eleven optional texts, converted by kotlinx.serialization.
 */
package com.renritia.entity

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding skip absent keys, leaving close false and texts null.
 */
@Serializable
data class SuperConfig1(
    var close: Boolean = false,
    var tips1: String? = null,
    var number1: String? = null,
    var number2: String? = null,
    var step1: String? = null,
    var step1Sub: String? = null,
    var step2: String? = null,
    var step3: String? = null,
    var tips2: String? = null,
    var success: String? = null,
    var error: String? = null,
    var unlock: String? = null,
)
