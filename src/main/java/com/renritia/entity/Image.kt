/*
 * Serializable image record whose build copies img_path into cover, mutating and returning this
 * instance.
 */
package com.renritia.entity

import kotlinx.serialization.Serializable

@Serializable
data class Image(
    var cover: String? = null,
    var itemCategory: Int = 0,
) {

    fun build(chapterImage: ChapterImage): Image {
        cover = chapterImage.img_path
        return this
    }
}
