/*
 * Checks app start. The launcher runs the version check into SplashAdActivity, and the splash ad
 * then leads to MainActivity. A stored login is refreshed when the Application is created.
 */
package com.welvobex.manypaper

import android.os.Looper
import com.boniu.ad.TTAdManagerHolder
import com.telvovan.lib.tracker.Tracker
import com.welvobex.manypaper.login.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import utils.UUidUtils
import java.time.Duration

class AppStartTest : AppTest() {

    /** J1, J2 (equal version), J3 cold: launcher -> version check -> splash ad -> MainActivity. */
    @Test
    fun launcherReachesMainActivityThroughVersionCheckAndSplashAd() {
        // Application start must already have filled the device id and initialised the tracker
        // with the app.
        assertTrue(UUidUtils.getOaid().isNotEmpty())
        assertEquals(app, Tracker.trackContext)
        // Fails the test if the ad holder was not set up during start.
        TTAdManagerHolder.get()

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // With the server's version equal to the app's, the version check starts SplashAdActivity
        // and finishes the launcher.
        val adIntent = shadowOf(splash).nextStartedActivity
        assertEquals(SplashAdActivity::class.java.name, adIntent.component!!.className)
        assertTrue(splash.isFinishing)

        val splashAd = Robolectric.buildActivity(SplashAdActivity::class.java, adIntent).setup().get()
        // Three seconds of main-looper time let the splash ad reach one of its exits, at the
        // latest its 3000 ms timeout, so goNext starts MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val mainIntent = shadowOf(splashAd).nextStartedActivity
        assertEquals(MainActivity::class.java.name, mainIntent.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, mainIntent).setup().get()
        println("Screen reached: " + main.javaClass.simpleName + " " + screenTexts(main))
        // Both bottom texts must be visible on the main screen.
        assertTrue(screenTexts(main).containsAll(listOf("纸张", "我的")))
    }

    /** J1: a stored login is refreshed from the server when the app starts. */
    @Test
    fun startRefreshesStoredLogin() {
        // The server account is made VIP before onCreate, so only the refresh at start can make
        // UserManager report VIP.
        login().type = "VIP"
        app.onCreate()
        assertTrue(UserManager.isVip)
    }
}
