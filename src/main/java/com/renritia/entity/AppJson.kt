/*
 * Holds one JSON configuration object as a serializable data class: a main host plus a list of
 * other hosts and the messages shown when they fail, ad and analytics keys, ad slot IDs and report
 * URLs, lists of nicknames, user IDs, avatars and tags, and the text for the task, cpm, cpa, book,
 * submission and ad-loading screens. Every property is a nullable var with a null default, so
 * callers must null-check each value before use and may overwrite any of them after decoding.
 */
package com.renritia.entity

import kotlinx.serialization.Serializable

@Serializable
data class AppJson(
    var        host: String? = null,                 //域名
    var   hostError: String? = null,                 //您的网络不稳定！
    var  hostCheckedError: String? = null,           //域名解析失败
    var  hostCheckedAll: String? = null,             //所有地址域名均解析失败
    var       hosts: List<String>? = null,           //其它域名
    var    errorNet: String? = null,                 //网络错误提示
    var    hostFail: String? = null,                 //域名错误
    var      adKey: String? = null,                  //广告key
    var      umKey: String? = null,                  //友盟统计key
    var        nick: List<String>? = null,           //昵称
    var         uid: List<String>? = null,           //用户ID
    var      avatar: List<String>? = null,           //用户头像
    var    category: List<String>? = null,           //用户标签
    var categoryLike: String? = null,                //用户标签-推荐
    var   taskTitle: String? = null,                 //标题1
    var taskDescribe: String? = null,                //通知标题
    var  taskType1: String? = null,                  //任务日
    var  taskType2: String? = null,                  //任务周
    var  taskStep1: String? = null,                  //步骤1描述
    var  taskStep2: String? = null,                  //步骤2描述
    var  taskStep3: String? = null,                  //步骤3描述
    var  taskStep4: String? = null,                  //步骤4描述内容
    var  taskCacheTX: String? = null,                //腾讯存储信息
    var  taskCacheCSJ: String? = null,               //穿山甲存储信息
    var  taskCacheKS: String? = null,                //快手存储信息
    var     cpmTitle: String? = null,                 //副标题1
    var  cpmSubtitle: String? = null,                //副标题2
    var      cpmTips: String? = null,                 //副标题3
    var    cpmStatus: String? = null,                 //状态描述
    var     cpmStep1: String? = null,                 //步骤1描述
    var     cpmStep2: String? = null,                 //步骤2描述
    var     cpmStep3: String? = null,                 //步骤3描述
    var     cpaStep1: String? = null,                 //步骤1描述
    var     cpaStep2: String? = null,                 //步骤2描述
    var    cpaArchive: String? = null,                //存档信息
    var   bookCategory: String? = null,               //分类
    var  bookSubtitleTotal: String? = null,           //章节共计
    var     bookReadDef: String? = null,              //章节 未读
    var        bookRead: String? = null,              //章节 已读
    var        bookMore: String? = null,              //加载提示1
    var       bookMore2: String? = null,              //加载提示2
    var     moreTitle: String? = null,                //提交信息
    var    moreStatus: String? = null,                //提交状态
    var   moreSuccess: String? = null,                //提交结果
    var    adSupport: String? = null,                 //默认不支持
    var    adDevelop: String? = null,                 //默认异常
    var      adEmpty: String? = null,                 //获取广告信息失败
    var    adLoading: String? = null,                 //获取广告信息中……
    var    adTimeout: String? = null,                 //请求超时
    var  channelFile: String? = null,                 //渠道
    var       adReport: List<String>? = null,         //广告数据URL
    var     imagePath1: String? = null,               //背景图片1
    var     imagePath2: String? = null,               //背景图片2
    var      cartoonId: String? = null,               //动画ID
    var       adReward: String? = null,               //激励视频广告位
    var       adSplash: String? = null,               //开屏广告位
    var      adExpress: String? = null,               //信息流广告位
    var adInterstitial: String? = null,               //插屏广告位
    var    taskSuccess: String? = null               //任务完成
)
