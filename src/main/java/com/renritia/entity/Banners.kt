package com.renritia.entity

/**
 * 漫画-Banner item: a book shown in the top banner; width and height give the image's aspect ratio.
 */
data class Banners(
    var id: String? = null,
    var title: String? = null,
    var cover: String? = null,
    var img_url: String? = null,
    var intro: String? = null,
    var hot_const: String? = null,
    var type: String? = null,
    var category: MutableList<Category>? = null,
    var width: String? = null,
    var height: String? = null,
)
