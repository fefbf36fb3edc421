/*
 * Defines the string keys an event can carry: page entry, click, a generic track key, app activate
 * and deactivate, visitor, open, home, close, and user login and logout.
 */
package com.telvovan.lib.tracker.model

// page action.
const val VIEW_SCREEN = "pipe.enter"
const val CLICK = "event.click"
const val APP_TRACK = "track"
//app启动的record
const val APP_ACTIVITE = "pipe.active"
//app关闭的record
const val APP_DEACTIVE = "pipe.deactive"
// app特殊事件-用户访问
const val VISITOR = "pipe.visitor"
// app特殊事件-开启应用
const val OPEN_APP = "pipe.open"
// app特殊事件-开启首页
const val OPEN_HOME = "pipe.home"
// app特殊事件-用户登录
const val LOGIN = "user.login"
// app特殊事件-用户退出
const val LOG_OUT = "user.logout"
// app特殊事件-关闭app
const val CLOSE_APP = "pipe.close"
