/*
 * Holds a mutable, serializable book record that either build overload fills in place from a
 * CartoonItem or a Banners entry, copying the same fields and resetting readNum.
 */
package com.renritia.entity

import kotlinx.serialization.Serializable

@Serializable
data class Book(
    var addTime: String? = null,//添加时间
    var chapters: String? = null,//共几章
    var title: String? = null,
    var cover: String? = null,
    var describe: String? = null,//描述
    var hotTxt: String? = null,//热搜词
    var type: String? = "",
    var id: String? = null,
    var readNum: String = "0",
    var category: List<Category>? = null,
    var readTime: Long =  0,
) {

    /**
     * Overwrites fields on this instance and returns it for chaining; addTime, chapters and
     * readTime keep their prior values.
     */
    fun build(cartoon: CartoonItem): Book {
        id = cartoon.id
        title = cartoon.title
        cover = cartoon.cover
        describe = cartoon.intro
        hotTxt = cartoon.hot_const
        type = cartoon.type
        readNum = "0"
        category = cartoon.category
        return this
    }


    fun build(cartoon: Banners): Book {
        id = cartoon.id
        title = cartoon.title
        cover = cartoon.cover
        describe = cartoon.intro
        hotTxt = cartoon.hot_const
        type = cartoon.type
        readNum = "0"
        category = cartoon.category
        return this
    }

    /**
     * Throws NumberFormatException if readNum is not a valid Int.
     */
    fun getReadBum():Int{
        return readNum.toInt()
    }
}
