package com.renritia.entity

import app.util.TextChecks

class TipsData {
    var vip: TipsOnline? = null
    var task: TipsOnline? = null
    var unlock: TipsOnline? = null
    // An entry counts as valid when its "open" value is empty
    val isValidVip: Boolean get() = vip != null && TextChecks.isEqual("", vip!!.open)
    val isValidTask: Boolean get() = task != null && TextChecks.isEqual("", task!!.open)
    val isValidUnlock: Boolean get() = unlock != null && TextChecks.isEqual("", unlock!!.open)
}
