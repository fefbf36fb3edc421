/*
 * Robolectric tests of how the app starts: the splash's version check against the test server, the
 * update dialog it may show, the splash ad, and the hot-start splash shown when the user comes
 * back. Most tests set the server's version fields with serverVersion before launch builds
 * SplashActivity. They then read the outcome from the last dialog shown and from the queue of
 * started intents, where each nextStartedActivity call takes one intent off the queue.
 * UpdateVersionUtils.hideFeature and AdApplication.frontToBackTime are static, so a value set in
 * one step of a test is still there in its later steps.
 */
package com.welvobex.manypaper

import android.content.ComponentCallbacks2
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import utils.UpdateVersionUtils
import java.time.Duration

class VersionAndSplashTest : AppTest() {

    /**
     * Overwrites three fields of the server's version object in place and leaves the others as
     * they are, so the title and content the first test asserts come from what the server already
     * holds. An empty linkUrl is what sends the update to the market.
     */
    private fun serverVersion(version: String, forceUp: Boolean = false, linkUrl: String = "") {
        server.versionInfo.addProperty("version", version)
        server.versionInfo.addProperty("forceUp", forceUp)
        server.versionInfo.addProperty("linkUrl", linkUrl)
    }

    /**
     * setup() drives the activity through create, start and resume, and the tests look for the
     * dialog or the next started activity right after it, so the version check is expected to have
     * answered by then.
     */
    private fun launch() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    /**
     * The cast fails if no dialog was shown or if the last one shown is not an AlertDialog.
     */
    private fun updateDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** J2: a newer version offers the update; its button opens the link, close goes on. */
    @Test
    fun newerVersionOffersUpdateLinkAndCloseGoesOn() {
        serverVersion("1.1.0", linkUrl = "http://localhost:8086/app.apk")
        val splash = launch()
        val dialog = updateDialog()
        assertEquals("发现新版本", dialog.findViewById<TextView>(R.id.tv_version)!!.text)
        assertEquals("修复已知问题", dialog.findViewById<TextView>(R.id.tv_content)!!.text)
        dialog.findViewById<Button>(R.id.btn_update)!!.performClick()
        // Reading the started intent takes it off the queue, so the close click below is checked
        // against a fresh queue.
        val open = shadowOf(splash).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("http://localhost:8086/app.apk", open.dataString)
        assertTrue(dialog.isShowing)

        dialog.findViewById<ImageView>(R.id.iv_close)!!.performClick()
        assertEquals(SplashAdActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    /** J2: without a link the update opens the market; a forced update has no close. */
    @Test
    fun forcedUpdateWithoutLinkOpensMarketAndCannotBeClosed() {
        serverVersion("2.0.0", forceUp = true)
        val splash = launch()
        val dialog = updateDialog()
        assertEquals(View.GONE, dialog.findViewById<ImageView>(R.id.iv_close)!!.visibility)
        dialog.findViewById<Button>(R.id.btn_update)!!.performClick()
        assertEquals("market://details?id=com.welvobex.manypaper", shadowOf(splash).nextStartedActivity.dataString)
        // performClick calls a click listener even on a GONE view, so this checks that the forced
        // dialog's close starts nothing and keeps the splash open, not only that it is hidden.
        dialog.findViewById<ImageView>(R.id.iv_close)!!.performClick()
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(splash.isFinishing)
    }

    /** J2: versions compare part by part as numbers, so 1.10.0 is newer than 1.9.0. */
    @Test
    fun twoDigitVersionPartIsNewer() {
        // With 1.9.0 installed, comparing part by part gives 1 = 1, then 10 > 9, so 1.10.0 is
        // newer. Compared as text, '1' sorts before '9', and the server's version would seem
        // older.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.9.0"
        serverVersion("1.10.0")
        launch()
        assertEquals("发现新版本", updateDialog().findViewById<TextView>(R.id.tv_version)!!.text)
        assertFalse(UpdateVersionUtils.hideFeature)
    }

    /** J2: with the server down the version check fails and the start goes on to the splash ad. */
    @Test
    fun failedVersionCheckGoesOn() {
        // Stopped before launch so the version request cannot reach the server.
        server.stop()
        val splash = launch()
        assertEquals(SplashAdActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    /** J2: an older server version hides the features and goes straight to MainActivity. */
    @Test
    fun olderServerVersionHidesFeatures() {
        serverVersion("0.9.0")
        val splash = launch()
        assertTrue(UpdateVersionUtils.hideFeature)
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // Built from the intent SplashActivity started, so MainActivity opens as it would after
        // the splash.
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        assertEquals(View.GONE, main.findViewById<LinearLayout>(R.id.ll_more_service).visibility)
    }

    /** J3: the hot-start splash shows its ad and returns to where the user was; a tap skips. */
    @Test
    fun resumeSplashReturnsWithoutStartingMain() {
        val intent = Intent(app, SplashAdActivity::class.java).putExtra("resume", true)
        val splash = Robolectric.buildActivity(SplashAdActivity::class.java, intent).setup().get()
        // Moves the main looper's clock three seconds on and runs the tasks due by then, so the
        // ad's timed end fires without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)

        val cold = Robolectric.buildActivity(SplashAdActivity::class.java).setup().get()
        (cold.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.view.ViewGroup)
            .getChildAt(0).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(cold).nextStartedActivity.component!!.className)
    }

    /** J21: back after more than 10 s starts the hot splash; under 10 s, or with features hidden, not. */
    @Test
    fun comingBackAfterTenSecondsShowsHotSplash() {
        val controller = Robolectric.buildActivity(FeedbackActivity::class.java).setup()
        fun leaveAndReturn(awayMillis: Long): Intent? {
            controller.pause()
            app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
            // Moves the recorded leave time back by awayMillis, as if that long had passed. 12000
            // is over the 10 s limit and gives the hot splash; 8000 is under it and gives none.
            AdApplication.frontToBackTime -= awayMillis
            controller.resume()
            return shadowOf(app).nextStartedActivity
        }
        val hot = leaveAndReturn(12000)!!
        assertEquals(SplashAdActivity::class.java.name, hot.component!!.className)
        assertTrue(hot.getBooleanExtra("resume", false))
        assertNull(leaveAndReturn(8000))
        UpdateVersionUtils.hideFeature = true
        assertNull(leaveAndReturn(12000))
    }
}
