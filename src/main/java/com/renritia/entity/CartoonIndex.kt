package com.renritia.entity

/**
 * 漫画-首页数据
 */
data class CartoonIndex(
    var banners: CartoonBanner? = null,
    var book_list: MutableList<CartoonIndexItem>? = null
)
