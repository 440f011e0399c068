package com.renritia.entity

/**
 * 漫画-顶部Banner集合
 */
data class CartoonBanner(
    var banners: MutableList<Banners>? = null,
    var item_category: String? = null
)
