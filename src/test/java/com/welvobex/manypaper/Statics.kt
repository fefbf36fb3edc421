package com.welvobex.manypaper

import com.alipay.sdk.app.PayTask
import com.telvovan.lib.tracker.Tracker
import com.welvobex.manypaper.login.UserManager
import org.greenrobot.eventbus.EventBus
import utils.AdUtils
import utils.UpdateVersionUtils

/** The app keeps state in statics, which outlive one test in Robolectric's sandbox. */
object Statics {
    fun reset() {
        UserManager.isVip = false
        UserManager.isForeverVip = false
        UserManager.vipExpireTime = null
        UpdateVersionUtils.hideFeature = false
        AdApplication.background = false
        AdApplication.flag = false
        Tracker.results.clear()
        Tracker.screenName = null
        Tracker.screenClass = null
        PayTask.answerPaid(false)
        AdUtils.timer?.cancel()
        AdUtils.timer = null
        // A fresh bus: screens of earlier tests are still registered on the old one.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }
}
