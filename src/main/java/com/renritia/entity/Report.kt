/*
 * Carries two ad settings whose names match fields in OnlineConfig.
 */
package com.renritia.entity

/**
 * Unlike OnlineConfig, limit_ad here is nullable and defaults to null.
 */
data class Report(var limit_ad: String? = null, var virtual_advert: String = "")
