/*
 * Serializable holder for one chat entry's name, avatar, content and add time.
 */
package com.renritia.entity

import kotlinx.serialization.Serializable

/**
 * All fields default to null, so absent keys decode as null.
 */
@Serializable
data class Chat(
    var name: String? = null,
    var avatar: String? = null,
    var content: String? = null,
    var addTime: String? = null
)
