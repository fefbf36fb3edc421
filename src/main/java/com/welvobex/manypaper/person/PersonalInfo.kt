package com.welvobex.manypaper.person

/**
 * mobile and headImg are null for a guest.
 */
class PersonalInfo(
    val mobile: String?,
    val headImg: String?,
    val personalServiceVos: List<PersonalServiceVosBean>
) {
    class PersonalServiceVosBean(
        val title: String?,
        val logo: String?,
        val jumpUrl: String?,
        val jumpType: String?,
        val loginFlag: String?
    )
}
