package com.renritia.entity

//在线配置表
data class OnlineConfig(
    var delay_unlock_vip: String = "-1",
    var unlock_vip_mode: String = "1",
    var unlock_vip_num: String = "6",
    var popup_cpm_num: String = "3",
    var auto_play_video: String = "3",
    var vip_cover: String? = null,
    var limit_package: List<String>? = null,
    var startup_page_conf: String = "",
    var unlock_vip_conf: String = "",
    var product_type: String = "",
    var online_content_enabled: String = "0",
    var limit_ad: String = "",
    var virtual_advert: String = "",
    var tips_data: TipsData? = null
)
