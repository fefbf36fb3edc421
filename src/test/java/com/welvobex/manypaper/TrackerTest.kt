/*
 * Tests the Tracker library as the app uses it. Screens that are shown become the page context and
 * are posted to the test server, and TrackerEvent.build assembles the property map. awaitSent
 * polls Tracker.results, which grows as sends complete while the test thread sleeps.
 */
package com.welvobex.manypaper

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.telvovan.lib.tracker.Tracker
import com.telvovan.lib.tracker.model.TrackerEvent
import com.telvovan.lib.tracker.model.VIEW_SCREEN
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

class TrackerTest : AppTest() {

    /**
     * Polls every 20 ms until at least count results exist or five seconds pass. It returns
     * quietly on timeout and leaves the later asserts to fail.
     */
    private fun awaitSent(count: Int) {
        val end = System.nanoTime() + 5_000_000_000
        while (Tracker.results.size < count && System.nanoTime() < end) Thread.sleep(20)
    }

    /** J20: each screen shown becomes the page context and is sent; MainActivity is passed over. */
    @Test
    fun shownScreensAreRecordedAndSent() {
        // Feedback is shown before Question, so the second screen's referer is the first screen's
        // class name.
        Robolectric.buildActivity(FeedbackActivity::class.java).setup()
        Robolectric.buildActivity(QuestionActivity::class.java).setup()
        assertEquals(QuestionActivity::class.java.name, Tracker.screenName)
        assertEquals("问题反馈", Tracker.screenTitle)
        assertEquals(FeedbackActivity::class.java.name, Tracker.referer)
        // Two screens mean two sends; waiting for both makes last() the QuestionActivity view.
        awaitSent(2)
        val result = Tracker.results.last()
        assertTrue(result.response.isSuccessful)
        assertTrue(result.response.body()!!.contains("\"success\":true"))
        val sent = server.trackerEvents.last().asJsonObject
        assertEquals(VIEW_SCREEN, sent["key"].asString)
        // The utm value is a fixed prefix, an empty segment between two dots, and then the
        // screen's class name.
        assertEquals("official.bn_manypaper..${QuestionActivity::class.java.name}", sent["utm"].asString)
        assertEquals(FeedbackActivity::class.java.name, sent["extra"].asJsonObject["referrer"].asString)

        Robolectric.buildActivity(MainActivity::class.java).setup()
        // MainActivity does not become the screen class, but it is recorded as the parent class.
        assertFalse(Tracker.screenClass == MainActivity::class.java.name)
        assertEquals(MainActivity::class.java.name, Tracker.parentClass)
    }

    /** J20: build() puts branch only when set, carrier only off WIFI, event properties last. */
    @Test
    fun eventBuildRules() {
        Tracker.branch = null
        val event = TrackerEvent(VIEW_SCREEN)
        // The null value is dropped from extra. The custom "os" value survives because event
        // properties are added last.
        event.addProperties(mapOf("os" to "custom", "empty" to null))
        val built = event.build()
        assertFalse(built.containsKey("branch"))
        val extra = built["extra"] as Map<*, *>
        assertEquals("custom", extra["os"])
        assertFalse(extra.containsKey("empty"))
        // With no network set up, the default connection is reported as mobile, so a carrier key
        // is present.
        assertEquals("mobile", extra["networkType"])
        assertTrue(extra.containsKey("carrier"))

        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Making Wi-Fi the active network changes networkType to wifi and leaves carrier out.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        Tracker.branch = "b1"
        val wifi = TrackerEvent(VIEW_SCREEN).build()
        assertEquals("b1", wifi["branch"])
        assertEquals("wifi", (wifi["extra"] as Map<*, *>)["networkType"])
        assertNull((wifi["extra"] as Map<*, *>)["carrier"])
        // branch is static, so it is reset to keep later tests free of it.
        Tracker.branch = null

        // The constructor refuses this key by throwing a RuntimeException.
        val refused = runCatching { TrackerEvent("打开首页") }.exceptionOrNull()
        assertTrue(refused is RuntimeException)
    }
}
