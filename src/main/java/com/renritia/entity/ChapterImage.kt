package com.renritia.entity

// 图片
data class ChapterImage(
    var img_path: String? = null,
)
