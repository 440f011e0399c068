/*
 * Pairs an open value with a text value, both starting as null.
 */
package com.renritia.entity

class TipsOnline {
    /**
     * TipsData compares this with the empty string to decide whether an entry is valid.
     */
    var open: String? = null
    var txt: String? = null
}
