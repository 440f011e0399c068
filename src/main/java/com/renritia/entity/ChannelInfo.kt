/*
 * Pairs two channel identifiers; only site_id has a non-null default.
 */
package com.renritia.entity

data class ChannelInfo(
    var site_id: String? = "app_group",
    var soft_id: String? = null,
)
