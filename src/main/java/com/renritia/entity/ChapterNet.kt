/*
 * Chapter data shaped as received from the network, converted into a Chapter by build().
 */
package com.renritia.entity

// 网络请求得到
data class ChapterNet(
    var book_id: String? = null,
    var id: String? = null,
    var chapter_name: String? = null,
    var chaptercover: String? = null,
    var free: String = "1",
    var itemCategory: Int = 0,
) {
    /**
     * Maps id to chapterId and chapter_name to name; free is copied as is, so "0" makes isFree()
     * false.
     */
    fun build(): Chapter {
        val chapter = Chapter()
        chapter.bookId = book_id
        chapter.chapterId = id
        chapter.name = chapter_name
        chapter.cover = chaptercover
        chapter.free = free
        chapter.itemCategory = 0
        return chapter
    }
}
