/*
 * Holds optional style strings for a cartoon item; every field is mutable and defaults to null.
 */
package com.renritia.entity

data class CartoonItemStyle(
    var angle: String? = null,
    var endColor: String? = null,
    var startColor: String? = null,
    var categoryColor: String? = null,
    var tabColor: String? = null,
    var moreColor: String? = null,
    var subTitle: String? = null,
)
