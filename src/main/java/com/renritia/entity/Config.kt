package com.renritia.entity

import kotlinx.serialization.Serializable

/*
* {
  "superConfig1": {...},
  "superConfig2": {...},
  "superConfig3": {...},
  "superConfig4": {...},
  "more": {...},
  "tips": {...},
  "startTag": [...],
  "startStyle": [...],
  "unlockStyle": [...],
}
* */
@Serializable
data class Config(
    var superConfig1: SuperConfig1? = null,
    var superConfig2: SuperConfig2? = null,
    var superConfig3: SuperConfig3? = null,
    var superConfig4: SuperConfig4? = null,
    var superConfigWa: SuperConfigWa? = null,
    var superConfigJm: SuperConfigJm? = null,
    var superConfigEh: SuperConfigEh? = null,
    var superConfigEhChannel: SuperConfigEhChannel? = null,
    var superConfigBk: SuperConfigBk? = null,
    var superConfigGH: SuperConfigGH? = null,
    var more: MoreConfig? = null,
    var tips: Tips? = null,
    var startTag: List<String>? = null,
    var startStyle: List<String>? = null,
    var unlockStyle: List<String>? = null,
)
