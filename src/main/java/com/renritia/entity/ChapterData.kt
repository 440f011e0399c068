package com.renritia.entity

// 章节信息
data class ChapterData(
    var next_chapter_title: String? = null,
    var next_chapter_id: String? = null,
    var list: List<ChapterImage>? = null
)
