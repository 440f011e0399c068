/*
 * Book data model: id, title, cover, description and read count as text, plus comment, chapter,
 * chat and category lists; getReadBum converts the count to an Int.
 */
package com.renritia.entity

import app.util.TextChecks
import kotlinx.serialization.Serializable

@Serializable
data class BookDetail(
        /*书籍Id*/
        var bookId: String? = null,
        /*书籍名字*/
        var title: String? = null,
        /*书籍封面*/
        var cover: String? = null,
        /*书本描述*/
        var describe: String? = null,
        /*阅读量*/
        var readNum: String? = null,
        /*书评*/
        var comment: List<Chat>? = null,
        /*章节*/
        var chapters: List<Chapter>? = null,
        /*与别人的聊天*/
        var chat: List<Chat>? = null,
        /*书籍的标签*/
        var category: List<Category>? = null,
)
{
    /**
     * 获取阅读量
     */
    fun getReadBum():Int
    {
        return if (TextChecks.isNotEmpty(readNum))
        {
            // toInt throws NumberFormatException on non-digit text; for example "1200" gives 1200,
            // and when the check above fails the result is 0.
            readNum!!.toInt()
        }
        else 0
    }
}
