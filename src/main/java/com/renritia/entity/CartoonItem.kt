/*
 * Holds one cartoon list entry; build copies a banner's fields onto it and returns the same
 * instance for chaining.
 */
package com.renritia.entity

/**
 * 漫画-列表item数据
 */
data class CartoonItem(
    var itemType: Int = 0,
    var chapters: String? = null,
    var cover: String? = null,
    var crosswise_img: String? = null,//横向大图
    var hot_const: String? = null,
    var id: String? = null,
    var intro: String? = null,
    var star: String? = null,
    var title: String? = null,
    var type: String? = null,
    var free_num: String? = null,//限免章节
    var addtime: String? = null,
    var category: MutableList<Category>? = null,
    var rating: Int = (3..5).random(),//评分，默认在3..5中随机
) {

    /**
     * False when category is null or empty.
     */
    fun existCategory() = category != null && category?.size!! > 0//检查是否存在标签

    /**
     * Overwrites id, title, cover, intro, hot_const, type and category from the banner; other
     * fields keep their values.
     */
    fun build(banner: Banners): CartoonItem {
        id = banner.id
        title = banner.title
        cover = banner.img_url
        intro = banner.intro
        hot_const = banner.hot_const
        type = banner.type
        category = banner.category
        return this
    }

}
