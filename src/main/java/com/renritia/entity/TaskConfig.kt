/*
 * Serializable configuration pairing a channel string list with separate, nullable cpa and cpm
 * task settings.
 */
package com.renritia.entity

import kotlinx.serialization.Serializable

@Serializable
data class TaskConfig(
    var channel: List<String>? = null,
    var cpa: Task? = null,
    var cpm: Task? = null
)
