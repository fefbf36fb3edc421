/*
 * Checks MainActivity's first launch and home screen: the privacy consent dialog and its links,
 * the disagree-and-confirm loop, the daily home ad with its countdown, the catalogue tabs, and the
 * bottom radio bar that drives a pager which ignores swipes. Most tests call agreePrivacy first,
 * so the stored "privacy" key suppresses the consent dialog and the latest dialog is the ad.
 * latestDialog reads the most recent dialog from Robolectric's record, so the order in which
 * dialogs appear decides what each check sees.
 */
package com.welvobex.manypaper

import android.os.Process
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.welvobex.manypaper.view.NoScrollViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import utils.AdUtils

class MainActivityTest : AppTest() {

    /**
     * Yields null when no dialog has been shown since the last reset, which the once-a-day check
     * relies on.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    private fun agreePrivacy() =
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("privacy", "true").commit()

    /** J4: the privacy dialog's links, agree saves consent, asks permissions, shows the home ad. */
    @Test
    fun privacyAgreeSavesConsentAsksPermissionsAndShowsHomeAd() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = latestDialog()!!
        val tips = dialog.findViewById<TextView>(R.id.tv_privacy_tips)!!.text as Spanned
        // The spans are sorted by start offset, so index 0 is the first link in the text and index
        // 1 the second, whatever order getSpans returns them in.
        val links = tips.getSpans(0, tips.length, ClickableSpan::class.java).sortedBy { tips.getSpanStart(it) }
        val view = View(main)
        links[0].onClick(view)
        assertEquals(PrivacyActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        links[1].onClick(view)
        assertEquals(NetworkActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        dialog.findViewById<Button>(R.id.agreeBtn)!!.performClick()
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).contains("privacy"))
        // The request code is compared as a literal and has to match the one the activity passes
        // when it asks for permissions.
        assertEquals(99, shadowOf(main).lastRequestedPermission.requestCode)
        // tv_time exists only in the ad's layout, so finding it in the latest dialog shows that
        // the ad followed the consent dialog.
        assertNotNull(latestDialog()!!.findViewById(R.id.tv_time))
    }

    /** J4: disagree asks again; cancel reopens the privacy dialog, done ends the process. */
    @Test
    fun privacyDisagreeConfirmCancelReopensAndDoneEndsProcess() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        latestDialog()!!.findViewById<Button>(R.id.disagreeBtn)!!.performClick()
        latestDialog()!!.findViewById<Button>(R.id.cancelBtn)!!.performClick()
        assertNotNull(latestDialog()!!.findViewById(R.id.agreeBtn))
        latestDialog()!!.findViewById<Button>(R.id.disagreeBtn)!!.performClick()
        latestDialog()!!.findViewById<Button>(R.id.doneBtn)!!.performClick()
        // Disagreeing opens a confirm dialog. Its cancel button brings the consent dialog back,
        // and its done button kills the process without storing the privacy key.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("privacy"))
    }

    /** J4, J5: with consent stored no privacy dialog; the home ad counts down, then closes; once a day. */
    @Test
    fun secondLaunchShowsDailyAdOnceWithCountdown() {
        agreePrivacy()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val ad = latestDialog()!!
        assertNull(ad.findViewById(R.id.agreeBtn))
        val close = ad.findViewById<TextView>(R.id.btn_close)!!
        val time = ad.findViewById<TextView>(R.id.tv_time)!!
        // A second ad rendered during the first countdown gets its own close button.
        AdUtils.loadBULandImageAd(main)
        val secondClose = latestDialog()!!.findViewById<TextView>(R.id.btn_close)!!
        val seen = LinkedHashSet<String>()
        // The deadline is wall-clock time in milliseconds, six seconds out. The countdown runs on
        // real time, so the loop idles the main looper and sleeps until both close buttons show or
        // the deadline passes.
        val end = System.nanoTime() / 1000000 + 6000
        while ((close.visibility != View.VISIBLE || secondClose.visibility != View.VISIBLE)
            && System.nanoTime() / 1000000 < end) {
            idle()
            // The set keeps each distinct text once in first-seen order. Sampling every 50 ms
            // therefore reduces the countdown to 3, 2, 1, and empty texts are filtered out before
            // the comparison.
            seen.add(time.text.toString())
            Thread.sleep(50)
        }
        assertEquals(listOf("3", "2", "1"), seen.filter { it.isNotEmpty() })
        assertEquals(View.GONE, time.visibility)
        assertEquals(View.VISIBLE, secondClose.visibility)
        close.performClick()
        assertFalse(ad.isShowing)

        // Clearing the dialog record means that a null latestDialog after a second launch proves
        // no ad was shown again the same day.
        ShadowDialog.reset()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertNull(latestDialog())
    }

    /** J6: five tabs; each shows its sections in order with their cards and "new" badges. */
    @Test
    fun catalogueShowsSectionsOfTheSelectedTab() {
        agreePrivacy()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        val rows = main.findViewById<RecyclerView>(R.id.recycler_view)
        // Reads the section title of each row that is laid out; rows not yet bound are not
        // counted.
        fun sections() = (0 until rows.childCount).map {
            rows.getChildAt(it).findViewById<TextView>(R.id.paper_name).text.toString()
        }
        assertEquals(5, tabs.tabCount)
        assertEquals(listOf("常用", "主题"), sections())
        val cards = rows.getChildAt(0).findViewById<RecyclerView>(R.id.paperView)
        val first = cards.getChildAt(0)
        assertEquals("A4 横线纸", first.findViewById<TextView>(R.id.paper_name).text)
        assertEquals(View.GONE, first.findViewById<ImageView>(R.id.newPaper).visibility)
        val movie = rows.getChildAt(1).findViewById<RecyclerView>(R.id.paperView).getChildAt(0)
        assertEquals("A4 电影笔记", movie.findViewById<TextView>(R.id.paper_name).text)
        assertEquals(View.VISIBLE, movie.findViewById<ImageView>(R.id.newPaper).visibility)

        // Selecting the third tab swaps the sections. idle lets the list rebind before the rows
        // are read.
        tabs.getTabAt(2)!!.select()
        idle()
        assertEquals(listOf("中文", "英文"), sections())
        assertEquals("书写", (tabs.getTabAt(2)!!.customView as TextView).text)
    }

    /** J7: the radio buttons switch the page; a swipe does not. */
    @Test
    fun tabBarSwitchesPagesAndPagerIgnoresSwipes() {
        agreePrivacy()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pager = main.findViewById<NoScrollViewPager>(R.id.vp_fragment_container)
        main.findViewById<RadioButton>(R.id.rbtn_other).performClick()
        assertEquals(1, pager.currentItem)
        // Both touch entry points return false, so the pager neither consumes nor intercepts a
        // swipe; only the radio buttons change currentItem.
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10f, 10f, 0)))
        assertFalse(pager.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0)))
        main.findViewById<RadioButton>(R.id.rbtn_paper).performClick()
        assertEquals(0, pager.currentItem)
    }
}
