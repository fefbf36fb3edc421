/*
 * Drives BuyVipActivity against the test backend. It covers the product list, selection, the login
 * gate, the pay channel dialog, and the Alipay and WeChat answers followed by order queries. Each
 * test checks both the screen and the server's order record. Toasts are the main sign of each
 * outcome, so awaitToast is needed wherever an answer arrives off the main thread.
 */
package com.welvobex.manypaper

import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelpay.PayResp
import com.welvobex.manypaper.login.LoginActivity
import com.welvobex.manypaper.login.UserManager
import com.welvobex.manypaper.wxapi.WXPayEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import utils.SystemInfoUtils

class BuyVipTest : AppTest() {

    /**
     * The pay channel dialog is taken to be the latest dialog shown.
     */
    private fun payDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Returns the drawable resource id of a radio image, so the selection can be compared with
     * pay_dialog_radio_selected.
     */
    private fun radio(dialog: AlertDialog, id: Int) =
        shadowOf(dialog.findViewById<ImageView>(id)!!.drawable).createdFromResId

    /** Waits for the Alipay thread's answer to reach the screen. */
    private fun awaitToast() {
        // Polls for up to five seconds, running main-looper tasks every 20 ms, until any toast
        // exists; if none appears, the assertions that follow fail.
        val end = System.nanoTime() + 5_000_000_000
        while (ShadowToast.getTextOfLatestToast() == null && System.nanoTime() < end) {
            idle()
            Thread.sleep(20)
        }
    }

    /** J16: products, selection, channel dialog, a paid Alipay order makes the account VIP. */
    @Test
    fun paidAlipayOrderMakesAccountForeverVip() {
        // Setup loads the product list, so the product names and prices are on screen right after
        // it.
        val buy = Robolectric.buildActivity(BuyVipActivity::class.java).setup().get()
        assertEquals("月度会员", buy.findViewById<TextView>(R.id.tv_buy_1_name).text)
        assertEquals("¥ 12", buy.findViewById<TextView>(R.id.tv_buy_1_price).text)
        assertEquals("¥ 68元", buy.findViewById<TextView>(R.id.tv_buy_2_price).text)
        // Selecting the second product swaps its background to the selected drawable.
        buy.findViewById<RelativeLayout>(R.id.rl_buy_2).performClick()
        assertEquals(R.drawable.buy_vip_selected,
            shadowOf(buy.findViewById<ImageView>(R.id.iv_buy_2_bg).drawable).createdFromResId)

        // Without a login, buy opens LoginActivity instead of the dialog.
        buy.findViewById<Button>(R.id.btn_buy).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(buy).nextStartedActivity.component!!.className)

        // After logging in, the same click opens the dialog priced from the selected product, with
        // Alipay selected by default.
        val account = login()
        buy.findViewById<Button>(R.id.btn_buy).performClick()
        val dialog = payDialog()
        assertEquals("确认支付¥68元", dialog.findViewById<Button>(R.id.btn_pay)!!.text)
        assertEquals(R.drawable.pay_dialog_radio_selected, radio(dialog, R.id.iv_alipay_radio))
        assertEquals(R.drawable.pay_dialog_radio, radio(dialog, R.id.iv_wechat_radio))
        assertEquals("支付宝支付", dialog.findViewById<TextView>(R.id.tv_alipay_desc)!!.text)

        // The test relies on this making the Alipay call answer paid; the next test leaves it
        // unset and gets the cancel toast.
        PayTask.answerPaid(true)
        dialog.findViewById<Button>(R.id.btn_pay)!!.performClick()
        // Clicking pay has already submitted the order with the chosen channel and product.
        val order = server.orders.getValue(buy.orderId)
        assertEquals("ALIPAY", order.payChannel)
        assertEquals("vip_forever", order.product["productId"].asString)
        // The server marks the order paid before the app's query, so the query finds it paid and
        // the account becomes FOREVER_VIP.
        server.payOrder(buy.orderId)
        awaitToast()
        assertEquals("您已完成支付", ShadowToast.getTextOfLatestToast())
        assertEquals("FOREVER_VIP", account.type)
        assertTrue(UserManager.isVip && UserManager.isForeverVip)
        assertTrue(buy.isFinishing)
    }

    /** J16: Alipay's unpaid answer is shown and no order is queried. */
    @Test
    fun unpaidAlipayAnswerQueriesNothing() {
        // Without a PayTask.answerPaid call, Alipay answers unpaid; the app then shows the cancel
        // toast and never queries the order.
        login()
        val buy = Robolectric.buildActivity(BuyVipActivity::class.java).setup().get()
        buy.findViewById<Button>(R.id.btn_buy).performClick()
        payDialog().findViewById<Button>(R.id.btn_pay)!!.performClick()
        awaitToast()
        assertEquals("您已取消支付", ShadowToast.getTextOfLatestToast())
        // queries counts the app's lookups of this order on the server.
        assertEquals(0, server.orders.getValue(buy.orderId).queries)
        assertFalse(UserManager.isVip)
        assertFalse(buy.isFinishing)
    }

    /** J16: WeChat's pay answer arrives through WXPayEntryActivity; an unpaid order retries, then fails. */
    @Test
    fun weChatAnswerQueriesOrderWhichRetriesThenFails() {
        login()
        val buy = Robolectric.buildActivity(BuyVipActivity::class.java).setup().get()
        buy.findViewById<Button>(R.id.btn_buy).performClick()
        val dialog = payDialog()
        // Choosing WeChat moves the radio selection; the first product, vip_month, stays selected
        // because no product was clicked.
        dialog.findViewById<LinearLayout>(R.id.ll_wechat)!!.performClick()
        assertEquals(R.drawable.pay_dialog_radio_selected, radio(dialog, R.id.iv_wechat_radio))
        dialog.findViewById<Button>(R.id.btn_pay)!!.performClick()
        val order = server.orders.getValue(buy.orderId)
        assertEquals("WECHAT_PAY", order.payChannel)
        assertEquals("vip_month", order.product["productId"].asString)

        // Builds the bundle that WeChat sends back with errCode 0, so WXPayEntryActivity posts a
        // successful PayEvent.
        val answer = Bundle()
        PayResp().apply { errCode = 0 }.toBundle(answer)
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token")
        // send starts WXPayEntryActivity from the application; the started intent is then built
        // into the activity.
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXPayEntryActivity::class.java.name
            content = "weixin://sendresp"
            bundle = answer
        })
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().get()
        assertTrue(entry.isFinishing)
        // The order was never paid on the server, so the app queries it three times, then shows
        // the unpaid toast and leaves the buy screen open.
        assertEquals(3, order.queries)
        assertEquals("订单未支付", ShadowToast.getTextOfLatestToast())
        assertFalse(buy.isFinishing)
    }

    /** J16: while the product list is missing, buy opens no pay dialog. */
    @Test
    fun buyWithoutProductListOpensNoDialog() {
        login()
        // With the server down during setup, the product list fails to load; restarting it
        // afterwards shows that buy still opens no dialog once the server is back.
        server.stop()
        val buy = Robolectric.buildActivity(BuyVipActivity::class.java).setup().get()
        server.start(Uri.parse(SystemInfoUtils.getAppSource(app, "BASE_URL")).port)
        buy.findViewById<Button>(R.id.btn_buy).performClick()
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(ShadowToast.getTextOfLatestToast().contains("8086"))
        assertFalse(buy.isFinishing)
    }
}
