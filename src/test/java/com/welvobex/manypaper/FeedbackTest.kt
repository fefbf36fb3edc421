/*
 * Drives the help-and-feedback flow under Robolectric. The profile's help tool starts
 * LoginActivity for a guest and FeedbackActivity once logged in, each of the six type rows opens
 * QuestionActivity showing its label, and a submitted text is checked against what the test server
 * stored. openHelpTool stores the privacy consent so MainActivity skips its dialog. question
 * builds a QuestionActivity directly for a given type, and submit fills the text box and taps the
 * button.
 */
package com.welvobex.manypaper

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.welvobex.manypaper.login.LoginActivity
import com.welvobex.manypaper.login.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import utils.UUidUtils

class FeedbackTest : AppTest() {

    /**
     * The consent is written with commit, which is synchronous, before MainActivity is built. The
     * started intent is only read from the shadow, so the caller decides whether to launch it.
     */
    private fun openHelpTool(): Intent {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("privacy", "true").commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Index 1 of the tools list is the help entry, counted among the children the list has
        // laid out.
        main.personFragment.requireView().findViewById<RecyclerView>(R.id.rlv_tools).getChildAt(1).performClick()
        return shadowOf(main).nextStartedActivity
    }

    private fun question(type: String) = Robolectric.buildActivity(QuestionActivity::class.java,
        Intent(app, QuestionActivity::class.java).putExtra("type", type)).setup().get()

    private fun QuestionActivity.submit(text: String) {
        findViewById<EditText>(R.id.et_question).setText(text)
        findViewById<Button>(R.id.btn_submit).performClick()
    }

    /** J17: help & feedback from the profile; the six types; a good text is stored by the server. */
    @Test
    fun feedbackFromProfileIsStoredByServer() {
        // Before login() the same tap starts LoginActivity, so this guest check must come before
        // logging in.
        assertEquals(LoginActivity::class.java.name, openHelpTool().component!!.className)
        val account = login()
        val intent = openHelpTool()
        assertEquals(FeedbackActivity::class.java.name, intent.component!!.className)
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()
        val labels = listOf("界面问题:", "功能问题:", "内容问题:", "订单问题:", "产品建议:", "其他问题:")
        val rows = listOf(R.id.rl_feedback_type_1, R.id.rl_feedback_type_2, R.id.rl_feedback_type_3,
            R.id.rl_feedback_type_4, R.id.rl_feedback_type_5, R.id.rl_feedback_type_6)
        // Each click queues one started intent, and reading nextStartedActivity right after the
        // click pairs every row with its own QuestionActivity.
        val shown = rows.map {
            feedback.findViewById<View>(it).performClick()
            val q = Robolectric.buildActivity(QuestionActivity::class.java, shadowOf(feedback).nextStartedActivity)
                .setup().get()
            q.findViewById<TextView>(R.id.tv_type).text.toString()
        }
        assertEquals(labels, shown)

        val q = question("FUNCTION")
        q.findViewById<EditText>(R.id.et_question).setText("打印时纸张偏移")
        // The counter shows the typed length over 400: the seven characters entered give 7/400.
        assertEquals("7/400", q.findViewById<TextView>(R.id.tv_length).text)
        q.findViewById<Button>(R.id.btn_submit).performClick()
        assertEquals("感谢您的反馈～", ShadowToast.getTextOfLatestToast())
        assertTrue(q.isFinishing)
        // single() fails if zero or more than one feedback reached the server, so any earlier
        // submission in this test would also break it.
        val stored = server.feedbacks.single()
        assertEquals("FUNCTION", stored["type"].asString)
        assertEquals("打印时纸张偏移", stored["content"].asString)
        assertEquals(account.id, stored["accountId"].asString)
        assertEquals(UUidUtils.getOaid(), stored["uuid"].asString)
        assertEquals("ANDROID", stored["deviceType"].asString)
    }

    /** J17: empty and short texts are refused on the screen; the server's refusal is shown. */
    @Test
    fun refusedFeedback() {
        val q = question("UI")
        q.submit("")
        assertEquals("不能为空～", ShadowToast.getTextOfLatestToast())
        q.submit("abc")
        assertEquals("至少输入4个字符～", ShadowToast.getTextOfLatestToast())
        // Both refusals happen on the screen before any request is sent, so the server has stored
        // nothing yet.
        assertTrue(server.feedbacks.isEmpty())

        // The account id is set directly, without a session made by login(). The server's refusal
        // then appears as the toast, the screen stays open and nothing is stored.
        UserManager.setAccountId("424242")
        q.submit("界面文字太小")
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        assertFalse(q.isFinishing)
        assertTrue(server.feedbacks.isEmpty())
    }
}
