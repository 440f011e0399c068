/*
 * Holds the text, image, video and number values that describe one ad style. AdStyleLoader fills
 * it from JSON. The shorter constructors leave every field except the style number empty or zero.
 */
package app.ads.model

data class AdData(
    val styleType: Int,
    val title: String,
    val icon: String,
    val description: String,
    val rating: Float,
    val videoUrl: String,
    val logoText: String,
    val downloadText: String,
    val countdownText: String,
    val zeroRewardSeconds: Int,
    val friendTag: String,
    val playingTag: String,
    val subTitle: String,
    val developer: String,
    val version: String,
    val ageRating: String,
    val bottomButtonText: String,
    val topBannerText: String,
    val subDescription: String,
    val bottomInfoText: String
) {
    /**
     * The defaults mirror the primary constructor's order. The fifth value, 0f, is the rating, and
     * the tenth, 0, is zeroRewardSeconds.
     */
    constructor(styleType: Int) : this(
        styleType,
        "",
        "",
        "",
        0f,
        "",
        "",
        "",
        "",
        0,
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        ""
    )

    /** The empty config before one is loaded; its style 0 shows as the image ad. */
    constructor() : this(0)

    // The views read some fields under these names.
    val iconUrl: String get() = icon
    /**
     * These are computed getters, so after copy(downloadText = "Get") the value of buttonText is
     * also "Get".
     */
    val buttonText: String get() = downloadText
    val bottomInfo: String get() = bottomInfoText
    val banner: String get() = topBannerText
}
