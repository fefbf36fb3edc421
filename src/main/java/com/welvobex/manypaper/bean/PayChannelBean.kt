/*
 * Holds one pay channel's type and desc, both nullable.
 */
package com.welvobex.manypaper.bean

class PayChannelBean(val type: String?, val desc: String?)
