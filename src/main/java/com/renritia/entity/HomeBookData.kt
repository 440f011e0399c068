package com.renritia.entity

import kotlinx.serialization.Serializable

/**
 * 首页数据内容对象
 */
@Serializable
data class HomeBookData(
    var title: String? = null,
    var describe: String? = null,
    var type: String? = null,
    var itemCategory: String? = null,
    var hasMore: Int = 0,//0无更多，1有更多
    var bookList: MutableList<Book>? = null,
    var cateLabel: MutableList<String>? = null
)
