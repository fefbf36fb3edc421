/*
 * Exercises the profile page that MainActivity hosts in personFragment: the login and logout
 * panels, the VIP line, the server-driven grid of more services, an account refresh that reaches
 * the preview and buy screens, and the contact dialog. openProfile stores consent, builds
 * MainActivity, taps the profile radio button and idles. It returns the controller, so a test can
 * pause and resume the activity before reading the panels again. The view, text and tap extensions
 * find views inside the fragment's root, and next reads the next started intent from the
 * activity's shadow, so every lookup needs the profile fragment to have created its view.
 */
package com.welvobex.manypaper

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.welvobex.manypaper.event.RefreshAccountInfoEvent
import com.welvobex.manypaper.login.LoginActivity
import com.welvobex.manypaper.login.UserManager
import com.welvobex.manypaper.view.NavigationBar
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class PersonTest : AppTest() {

    /**
     * The controller, not the activity, is returned so that tests can drive pause and resume.
     */
    private fun openProfile(): ActivityController<MainActivity> {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("privacy", "true").commit()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.rbtn_other).performClick()
        idle()
        return controller
    }

    /**
     * Lookups go through personFragment's own view, so the ids resolve inside the profile page;
     * requireView throws if that view does not exist yet.
     */
    private fun MainActivity.view(id: Int): View = personFragment.requireView().findViewById(id)

    private fun MainActivity.text(id: Int) = (view(id) as TextView).text.toString()

    /**
     * The position is a child index of the laid-out list, so only items already bound can be
     * tapped.
     */
    private fun MainActivity.tap(list: Int, position: Int) {
        (view(list) as RecyclerView).getChildAt(position).performClick()
    }

    /**
     * Each call consumes one started intent, so a second call after a single tap yields the
     * following intent or null.
     */
    private fun MainActivity.next() = shadowOf(this).nextStartedActivity

    /** J11, J13: a guest logs in by phone from the profile and then sees the logged-in panel. */
    @Test
    fun guestLogsInFromProfile() {
        val controller = openProfile()
        val main = controller.get()
        assertEquals(View.VISIBLE, main.view(R.id.ll_not_login).visibility)
        assertEquals(View.GONE, main.view(R.id.ll_login).visibility)
        assertEquals("未开通会员 >", main.text(R.id.tv_vip_info))
        assertEquals("开通", main.text(R.id.btn_vip))

        main.view(R.id.tv_login).performClick()
        val intent = main.next()
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        // With the phone box empty, the login button only shows a toast and no account is created.
        login.findViewById<Button>(R.id.btn_login).performClick()
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())
        assertFalse(UserManager.isLogin())
        login.findViewById<EditText>(R.id.et_phone).setText("13900000001")
        login.findViewById<Button>(R.id.btn_login).performClick()
        assertTrue(login.isFinishing)
        // getValue throws if the stored account id is not a key of the server's accounts, so this
        // line also checks that the id reached the client.
        val account = server.accounts.getValue(UserManager.getAccountId())
        assertEquals("13900000001", account.mobile)
        // The client's token must map to the same account in the server's sessions.
        assertEquals(account, server.sessions[UserManager.getToken()])
        assertTrue(EventBus.getDefault().getStickyEvent(RefreshAccountInfoEvent::class.java) != null)

        // The profile panels are checked only after a pause and resume of the activity.
        controller.pause().resume()
        assertEquals(View.VISIBLE, main.view(R.id.ll_login).visibility)
        assertEquals("13900000001", main.text(R.id.tv_mobile))
    }

    /** J14: logout in the settings brings back the not-login panel and clears the VIP line. */
    @Test
    fun logoutFromSettings() {
        // login() returns the server's account. Setting its type before openProfile means the
        // first account fetch already reports forever VIP.
        login().type = "FOREVER_VIP"
        val controller = openProfile()
        val main = controller.get()
        assertEquals(View.VISIBLE, main.view(R.id.ll_login).visibility)
        assertEquals("终身VIP用户", main.text(R.id.tv_vip_info))
        // Index 2 of the tools list opens SettingActivity.
        main.tap(R.id.rlv_tools, 2)
        val settings = Robolectric.buildActivity(SettingActivity::class.java, main.next()).setup().get()
        settings.findViewById<Button>(R.id.btn_logout).performClick()
        assertFalse(UserManager.isLogin())
        assertTrue(settings.isFinishing)
        controller.pause().resume()
        assertEquals(View.VISIBLE, main.view(R.id.ll_not_login).visibility)
        assertEquals("未开通会员 >", main.text(R.id.tv_vip_info))
        assertEquals(View.VISIBLE, main.view(R.id.ll_vip).visibility)
        assertEquals("开通", main.text(R.id.btn_vip))
        // After logout the sticky refresh event reports a VIP status change, because the account
        // went from forever VIP to none.
        assertTrue(EventBus.getDefault().getStickyEvent(RefreshAccountInfoEvent::class.java).vipStatusChanged)
    }

    /** J11, J12: server services without unknown jump types, each opening its page. */
    @Test
    fun moreServicesOpenTheirPages() {
        val account = login()
        val main = openProfile().get()
        val services = main.view(R.id.rlv_more_service) as RecyclerView
        // The adapter's item count, unlike childCount, covers every entry the grid holds,
        // including entries not laid out.
        assertEquals(3, services.adapter!!.itemCount)

        main.tap(R.id.rlv_more_service, 0)
        val common = main.next()
        assertEquals("http://localhost:8086/pages/guide", common.getStringExtra("url"))
        val web = Robolectric.buildActivity(WebViewActivity::class.java, common).setup().get()
        assertEquals("使用教程", web.findViewById<NavigationBar>(R.id.nav_bar).tvBarTitle.text)
        assertEquals("http://localhost:8086/pages/guide",
            shadowOf(web.findViewById<android.webkit.WebView>(R.id.webview)).lastLoadedUrl)

        main.tap(R.id.rlv_more_service, 1)
        // The orders page gets the account id and the app name appended as query parameters.
        assertEquals("http://localhost:8086/pages/orders?aid=${account.id}&appName=HAODUOZHI_BONIU",
            main.next().getStringExtra("url"))

        main.tap(R.id.rlv_more_service, 2)
        val outside = main.next()
        // The third entry leaves the app: it starts an ACTION_VIEW intent with the URL as its
        // data, instead of WebViewActivity with a url extra.
        assertEquals(Intent.ACTION_VIEW, outside.action)
        assertEquals("http://localhost:8086/pages/site", outside.dataString)
    }

    /** J11, J12: a guest is asked to log in for a login-only service; no services hides the grid. */
    @Test
    fun guestServicesNeedLoginAndEmptyListHidesGrid() {
        val main = openProfile().get()
        // For a guest, the same entry that carried the account id starts LoginActivity instead.
        main.tap(R.id.rlv_more_service, 1)
        assertEquals(LoginActivity::class.java.name, main.next().component!!.className)

        // The server now returns an empty JSON array, and a newly built MainActivity hides the
        // whole section.
        server.services = JsonArray()
        val empty = openProfile().get()
        assertEquals(View.GONE, empty.view(R.id.ll_more_service).visibility)
    }

    /** J15: VIP states from the server reach the profile, the preview and the buy screen. */
    @Test
    fun accountRefreshReachesProfilePreviewAndBuyScreen() {
        val account = login()
        val main = openProfile().get()
        val preview = Robolectric.buildActivity(PreviewActivity::class.java,
            Intent(app, PreviewActivity::class.java).putExtra("paper_file", "A4_movie")).setup().get()
        val print = preview.findViewById<Button>(R.id.btn_print)
        // One compound drawable on the print button marks the paper as locked for a non-VIP. It
        // disappears once the account becomes VIP.
        assertEquals(1, print.compoundDrawables.filterNotNull().size)

        account.type = "VIP"
        account.vipExpireTime = "2027-01-31"
        // The sticky event is read right after refreshAccountInfo returns, so in this test the
        // refresh takes effect before the next line runs.
        UserManager.refreshAccountInfo(app)
        assertTrue(EventBus.getDefault().getStickyEvent(RefreshAccountInfoEvent::class.java).vipStatusChanged)
        assertEquals("会员：2027-01-31 过期 >", main.text(R.id.tv_vip_info))
        assertEquals("续费", main.text(R.id.btn_vip))
        assertTrue(print.compoundDrawables.filterNotNull().isEmpty())
        // The profile's view is rebuilt while the fragment stays, as a pager or back stack does.
        main.supportFragmentManager.beginTransaction().detach(main.personFragment).commitNow()
        main.supportFragmentManager.beginTransaction().attach(main.personFragment).commitNow()

        // A move from VIP to forever VIP is not flagged as a status change, yet the profile still
        // shows the new line and hides the buy row.
        account.type = "FOREVER_VIP"
        UserManager.refreshAccountInfo(app)
        assertFalse(EventBus.getDefault().getStickyEvent(RefreshAccountInfoEvent::class.java).vipStatusChanged)
        assertEquals("终身VIP用户", main.text(R.id.tv_vip_info))
        assertEquals(View.GONE, main.view(R.id.ll_vip).visibility)
        // When a forever VIP opens the buy screen, it is already finishing after setup.
        assertTrue(Robolectric.buildActivity(BuyVipActivity::class.java).setup().get().isFinishing)
    }

    /** J18: contact copies the ids, then says WeChat and QQ are not installed here; close. */
    @Test
    fun contactServiceCopiesIdsAndOpensApps() {
        login()
        // With activity checking on, intents for apps the test package manager lacks cannot start.
        // The dialog then shows its not-installed toast.
        shadowOf(app).checkActivities(true)
        val main = openProfile().get()
        main.tap(R.id.rlv_tools, 0)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        dialog.findViewById<View>(R.id.wechat)!!.performClick()
        assertEquals("support_wechat_example", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("已复制，请前往微信添加客服", ShadowToast.getTextOfLatestToast())
        // Advancing the main looper by two seconds runs the step that tries to open the app, after
        // which the not-installed toast replaces the copy toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast())

        dialog.findViewById<View>(R.id.qq)!!.performClick()
        assertEquals("10000001", clipboard.primaryClip!!.getItemAt(0).text)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("QQ未安装", ShadowToast.getTextOfLatestToast())

        dialog.findViewById<View>(R.id.close)!!.performClick()
        assertFalse(dialog.isShowing)
    }
}
