/*
 * Describes one home-page section and offers checks on its more flag and item list.
 */
package com.renritia.entity

/**
 * 漫画-首页-列表集合
 */
data class CartoonIndexItem(
    var item_category: String? = null,
    var type: String? = null,
    var title: String? = null,
    var is_more: String? = null,//1/0
    var style: CartoonItemStyle? = null,
    var categorys: MutableList<String>? = null,
    var list: MutableList<CartoonItem>? = null,
    var banners: MutableList<Banners>? = null
) {

    /**
     * Only the string "1" is true; null gives false.
     */
    fun isMore() = "1" == is_more
    fun existList() = list != null && list!!.size > 0

}
