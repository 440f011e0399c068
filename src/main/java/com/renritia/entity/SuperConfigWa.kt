package com.renritia.entity

import kotlinx.serialization.Serializable

/**
 * Texts of the line-choice unlock pages (UnlockUserWa, UnlockUserWa2, UnlockWaView). Every property
 * has a default, so input missing any key still decodes; absent strings stay null.
 */
@Serializable
data class SuperConfigWa(
    var waTitle: String? = null,
    var waLoading: String? = null,
    var waSubTips1: String? = null,
    var waSubTips2: String? = null,
    var waSubTips3: String? = null,
    var waSubTips4: String? = null,
    var waSubTips5: String? = null,
    var success: String? = null,
    var waItemTips: String? = null,
    var waItemTips2: String? = null,
    var waItemBtn: String? = null,
    var waBtnTips: String? = null,
    var waBtn: String? = null,
)
