package com.welvobex.manypaper

import android.os.Bundle
import utils.UpdateVersionUtils

/**
 * Launcher: the version check decides where the app goes next.
 */
class SplashActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UpdateVersionUtils.checkAppVersion(this)
    }
}
