/*
 * Same book fields as BookDetail but named id, intro and read, with ChapterNet chapters, no chat
 * list and no Serializable annotation.
 */
package com.renritia.entity

data class BookDetailNet(
       /*书籍Id*/
       var id: String? = null,
       /*书籍名字*/
       var title: String? = null,
       /*书籍封面*/
       var cover: String? = null,
       /*书本描述*/
       var intro: String? = null,
       /*阅读量*/
       var read: String? = null,
       /*书评*/
       var comment: List<Chat>? = null,
       /*章节*/
       var chapters: List<ChapterNet>? = null,
       /*书籍的标签*/
       var category: List<Category>? = null,
)
