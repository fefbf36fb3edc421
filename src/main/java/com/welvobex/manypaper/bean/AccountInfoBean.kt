package com.welvobex.manypaper.bean

/**
 * type is VIP, FOREVER_VIP or anything else for no membership.
 */
class AccountInfoBean(val type: String?, val vipExpireTime: String?)
