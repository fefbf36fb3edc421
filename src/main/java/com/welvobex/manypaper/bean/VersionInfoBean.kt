/*
 * Wraps an optional VersionInfoVo; version and forceUp are required, while the texts and the link
 * may be null.
 */
package com.welvobex.manypaper.bean

class VersionInfoBean(val versionInfoVo: VersionInfoVo?) {
    class VersionInfoVo(
        val version: String,
        val forceUp: Boolean,
        val title: String?,
        val content: String?,
        val linkUrl: String?
    )
}
