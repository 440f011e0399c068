/*
 * Holds a user's identity, login token, credential and online configuration, with every field
 * nullable and defaulting to null.
 */
package com.renritia.entity

data class UserInfo(
    //用户ID
    var userid: String? = null,
    //用户名字
    var nickname: String? = null,
    //用户头像
    var avatar: String? = null,
    //用户登录后token
    var token: String? = null,
    var portal_credential: String? = null,
    var app_config:OnlineConfig? = null,
)
