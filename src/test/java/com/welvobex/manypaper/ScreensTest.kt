/*
 * Covers the plain screens: the agreement and privacy web pages with their navigation bar, and how
 * DesignFragment talks to its host activity. ListeningHost implements the fragment's listener and
 * records each URI it receives. PlainHost does not implement it, so attaching the fragment to it
 * must fail.
 */
package com.welvobex.manypaper

import android.net.Uri
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.welvobex.manypaper.view.NavigationBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ListeningHost : FragmentActivity(), DesignFragment.OnFragmentInteractionListener {
    /**
     * Holds the URIs passed to onFragmentInteraction, in call order.
     */
    val uris = ArrayList<Uri>()
    override fun onFragmentInteraction(uri: Uri) {
        uris.add(uri)
    }
}

class PlainHost : FragmentActivity()

class ScreensTest : AppTest() {

    /** J19, J22: the agreement gets the app name once loaded; its bar shows the title and goes back. */
    @Test
    fun agreementPageGetsAppNameAndBarGoesBack() {
        val activity = Robolectric.buildActivity(NetworkActivity::class.java).setup().get()
        val webview = activity.findViewById<WebView>(R.id.webview)
        assertEquals("file:///android_asset/network.html", shadowOf(webview).lastLoadedUrl)
        assertTrue(app.assets.open("network.html").reader().readText().contains("function setAppName(name)"))
        // Calling onPageFinished by hand triggers the JavaScript call, which Robolectric records
        // as the last loaded URL.
        shadowOf(webview).webViewClient.onPageFinished(webview, "file:///android_asset/network.html")
        assertEquals("javascript:setAppName('ManyPaper')", shadowOf(webview).lastLoadedUrl)

        val bar = activity.findViewById<NavigationBar>(R.id.nav_bar)
        assertEquals("用户协议", bar.tvBarTitle.text)
        bar.ivBarBack.performClick()
        assertTrue(activity.isFinishing)
    }

    /** J19: the privacy page. */
    @Test
    fun privacyPageShowsPrivacyPolicy() {
        val activity = Robolectric.buildActivity(PrivacyActivity::class.java).setup().get()
        assertEquals("file:///android_asset/privacy.html", shadowOf(activity.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        assertEquals("隐私政策", activity.findViewById<NavigationBar>(R.id.nav_bar).tvBarTitle.text)
    }

    /** J23: arguments kept, presses reach a listening host; another host is refused. */
    @Test
    fun designFragmentTalksToItsHost() {
        val host = Robolectric.buildActivity(ListeningHost::class.java).setup().get()
        val fragment = DesignFragment.newInstance("a", "b")
        // commitNow attaches the fragment at once, so its arguments and its link to the host are
        // in place before the press.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertEquals("a", fragment.requireArguments().getString("param1"))
        fragment.onButtonPressed(Uri.parse("design://pressed"))
        assertEquals(listOf(Uri.parse("design://pressed")), host.uris)

        val plain = Robolectric.buildActivity(PlainHost::class.java).setup().get()
        // runCatching captures what commitNow throws when the host lacks the listener, and the
        // message is then matched by its text.
        val error = runCatching {
            plain.supportFragmentManager.beginTransaction().add(DesignFragment.newInstance("a", "b"), "d").commitNow()
        }.exceptionOrNull()
        assertTrue(error!!.message!!.contains("must implement OnFragmentInteractionListener"))
    }
}
