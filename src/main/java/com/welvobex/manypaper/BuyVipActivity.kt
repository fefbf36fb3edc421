/*
 * Sells VIP products: it loads two products from the server into two selectable cards, then on a
 * buy tap fetches the payment channels, shows a dialog to pick Alipay or WeChat Pay, creates and
 * submits an order, and hands the returned pay info to the chosen payment SDK. Calls chain through
 * shared fields in a fixed order: queryPayChannel fills payChannels for showPayTypeDialog,
 * createOrder stores orderId, and submitOrder reads orderId and selectedPayType. A successful
 * payment arrives as a PayEvent on the EventBus; for Alipay, mHandler posts it. onPayResult then
 * polls queryPayOrder until the server reports an outcome. A sticky RefreshAccountInfoEvent closes
 * the screen once the account is a permanent VIP.
 */
package com.welvobex.manypaper

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.alipay.sdk.app.PayTask
import com.welvobex.manypaper.bean.PayChannelBean
import com.welvobex.manypaper.bean.ProductListBean
import com.welvobex.manypaper.bean.SubmitOrderBean
import com.welvobex.manypaper.event.PayEvent
import com.welvobex.manypaper.event.RefreshAccountInfoEvent
import com.welvobex.manypaper.login.UserManager
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.rxjava3.functions.Consumer

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import rxhttp.wrapper.param.RxHttp

import utils.SystemInfoUtils
import utils.UUidUtils

class BuyVipActivity : BaseActivity() {

    /**
     * Replaced on each buy tap by queryPayChannel and read only by showPayTypeDialog; null until
     * the first answer arrives.
     */
    var payChannels: Array<PayChannelBean>? = null
    /**
     * Holds whatever array the server returned, even when it does not have two items, though the
     * cards are filled only for exactly two. The dialog and createOrder index it with !!, relying
     * on the check in the buy button listener.
     */
    var products: Array<ProductListBean>? = null
    /**
     * Set by the dialog rows to "ALIPAY" or "WECHAT_PAY". It keeps its value from an earlier
     * dialog. submitOrder sends any value other than "WECHAT_PAY", including null, down the Alipay
     * path.
     */
    var selectedPayType: String? = null
    /**
     * 0 for the rl_buy_1 card and 1 for rl_buy_2; read when the dialog shows a price and when
     * createOrder picks a productId.
     */
    var selectedProductIndex = 0
    /**
     * Written by createOrder's answer and read by submitOrder and queryPayOrder, so those two need
     * a completed createOrder.
     */
    var orderId = ""


    /**
     * Handler() with no argument binds to the Looper of the thread building the activity, the main
     * thread. The background Alipay thread in alipay() therefore reports here, where toasts can be
     * shown.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // msg.obj is the Map returned by PayTask.payV2; the cast is unchecked.
            val payResult = msg.obj as Map<String, String>
            // Only "9000" leads to order polling; "8000" only shows a toast and does not query the
            // order.
            when (payResult["resultStatus"]) {
                "9000" -> {
                    Toast.makeText(this@BuyVipActivity, "您已完成支付", Toast.LENGTH_SHORT).show()
                    // This activity is registered, so the event reaches its own onPayResult on the
                    // main thread.
                    EventBus.getDefault().post(PayEvent(true));
                }
                "8000" -> Toast.makeText(this@BuyVipActivity, "支付结果确认中", Toast.LENGTH_SHORT)
                    .show()
                "6001" -> Toast.makeText(this@BuyVipActivity, "您已取消支付", Toast.LENGTH_SHORT).show()
                else -> Toast.makeText(this@BuyVipActivity, "支付失败: ${payResult["memo"]}", Toast.LENGTH_SHORT)
                    .show()
            }


        }
    }

    // A failed request shows its message; with no error consumer, RxJava would crash the app.
    private val onRequestError = Consumer<Throwable> {
        runOnUiThread { Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_vip)

        // Registering delivers any RefreshAccountInfoEvent that was already posted as sticky, so a
        // user who is already a permanent VIP sees the screen close at once.
        EventBus.getDefault().register(this)
        // The cards are filled asynchronously; until the answer arrives, products is null and the
        // buy button does nothing.
        queryProductList()

        findViewById<ImageView>(R.id.iv_close)
            .setOnClickListener {
                finish()
            }
        // Besides a user tap, queryProductList fires this listener through performClick to make
        // the first card the default.
        findViewById<RelativeLayout>(R.id.rl_buy_1)
            .setOnClickListener {
                findViewById<ImageView>(R.id.iv_buy_1_bg).setImageResource(R.drawable.buy_vip_selected)
                findViewById<ImageView>(R.id.iv_buy_2_bg).setImageResource(R.drawable.buy_vip_unselected)
                findViewById<TextView>(R.id.tv_buy_1_price).setTextColor(Color.parseColor("#D39F5E"))
                findViewById<TextView>(R.id.tv_buy_1_price_unit).setTextColor(Color.parseColor("#D39F5E"))
                findViewById<TextView>(R.id.tv_buy_2_price).setTextColor(Color.WHITE)
                selectedProductIndex = 0;
            }
        findViewById<RelativeLayout>(R.id.rl_buy_2)
            .setOnClickListener {
                findViewById<ImageView>(R.id.iv_buy_1_bg).setImageResource(R.drawable.buy_vip_unselected)
                findViewById<ImageView>(R.id.iv_buy_2_bg).setImageResource(R.drawable.buy_vip_selected)
                findViewById<TextView>(R.id.tv_buy_1_price).setTextColor(Color.WHITE)
                findViewById<TextView>(R.id.tv_buy_1_price_unit).setTextColor(Color.WHITE)
                findViewById<TextView>(R.id.tv_buy_2_price).setTextColor(Color.parseColor("#D39F5E"))
                selectedProductIndex = 1;
            }

        findViewById<Button>(R.id.btn_buy)
            .setOnClickListener {
                // A user who is not logged in is sent to login and must tap again. Channels are
                // fetched on every tap, so each dialog reflects the current server list. Until the
                // selected product has come from the server, the tap does nothing.
                if (UserManager.isLogin()) {
                    // getOrNull covers a null array and a short one: with one product and index 1
                    // it yields null, so no channels are fetched.
                    if (products?.getOrNull(selectedProductIndex) != null) queryPayChannel();
                } else {
                    UserManager.gotoLogin(this)
                }
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate so the bus holds no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Builds a fresh dialog from a new layout on each call. A channel row is made visible only
     * when payChannels holds an entry of that type. Confirming dismisses the dialog and starts the
     * order chain.
     */
    private fun showPayTypeDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_buy_vip, null)
        val dialog = AlertDialog.Builder(this, R.style.DialogTheme_Transparent)
            .setView(dialogView)
            .show()
        dialogView.findViewById<LinearLayout>(R.id.ll_alipay)
            .setOnClickListener {
                dialogView.findViewById<ImageView>(R.id.iv_alipay_radio)
                    .setImageResource(R.drawable.pay_dialog_radio_selected)
                dialogView.findViewById<ImageView>(R.id.iv_wechat_radio)
                    .setImageResource(R.drawable.pay_dialog_radio)
                selectedPayType = "ALIPAY"
            }
        dialogView.findViewById<LinearLayout>(R.id.ll_wechat)
            .setOnClickListener {
                dialogView.findViewById<ImageView>(R.id.iv_alipay_radio)
                    .setImageResource(R.drawable.pay_dialog_radio)
                dialogView.findViewById<ImageView>(R.id.iv_wechat_radio)
                    .setImageResource(R.drawable.pay_dialog_radio_selected)
                selectedPayType = "WECHAT_PAY"
            }
        // Uses the same selectedProductIndex that createOrder will send, so the shown price
        // matches the ordered product.
        dialogView.findViewById<Button>(R.id.btn_pay).text =
            "确认支付¥${products!![selectedProductIndex].price}元"

        dialogView.findViewById<Button>(R.id.btn_pay)
            .setOnClickListener {
                dialog.dismiss()
                createOrder();
            }

        dialogView.findViewById<ImageView>(R.id.iv_close)
            .setOnClickListener {
                dialog.dismiss()
            }

        // If no entry is "ALIPAY" or "WECHAT_PAY", nothing is preselected and selectedPayType
        // keeps its earlier value.
        if(payChannels!=null){
            // The first available channel is preselected
            var showSelectedFlag=true;
            // List order decides the default: for [WECHAT_PAY, ALIPAY], WeChat is clicked first
            // and the flag stops the Alipay click. A duplicate type only overwrites that row's
            // description.
            payChannels!!.forEach{
                if(it.type=="ALIPAY"){
                    dialogView.findViewById<LinearLayout>(R.id.ll_alipay).visibility = View.VISIBLE
                    dialogView.findViewById<TextView>(R.id.tv_alipay_desc).text=it.desc
                    if(showSelectedFlag){
                        dialogView.findViewById<LinearLayout>(R.id.ll_alipay).performClick()
                        showSelectedFlag=false
                    }
                }
                if(it.type=="WECHAT_PAY"){
                    dialogView.findViewById<LinearLayout>(R.id.ll_wechat).visibility =
                        View.VISIBLE
                    dialogView.findViewById<TextView>(R.id.tv_wechat_desc).text = it.desc
                    if(showSelectedFlag){
                        dialogView.findViewById<LinearLayout>(R.id.ll_wechat).performClick()
                        showSelectedFlag=false
                    }
                }
            }
        }


    }

    /**
     * The answer is parsed as an array of ProductListBean; the subscriber may run off the main
     * thread, hence runOnUiThread for the views.
     */
    private fun queryProductList() {
        RxHttp.postJson("/standard/product/productList")
            .setDomainToStandardIfAbsent()
            .add("appName", "HAODUOZHI_BONIU")
            .add("brand", Build.BRAND)
            .add("channel", SystemInfoUtils.getAppSource(this, "UMENG_CHANNEL"))
            .add("deviceModel", Build.MODEL)
            .add("deviceType", "ANDROID")
            .add("uuid", UUidUtils.getOaid())
            .add("version", SystemInfoUtils.getAppVersionName(this))
            .add("accountId", UserManager.getAccountId())
            .asResponse(Array<ProductListBean>::class.java)
            .subscribe(Consumer<Array<ProductListBean>> {
                products = it
                // For any count other than two, the cards keep their layout text and no card is
                // selected programmatically.
                if (products == null || products!!.size != 2) {
                    return@Consumer
                }
                runOnUiThread {
                    findViewById<TextView>(R.id.tv_buy_1_name)
                        .text = products!![0].productName
                    findViewById<TextView>(R.id.tv_buy_1_price)
                        .text = "¥ ${products!![0].price}"
                    findViewById<TextView>(R.id.tv_buy_1_remark)
                        .text = products!![0].remarks
                    findViewById<TextView>(R.id.tv_buy_2_name)
                        .text = products!![1].productName
                    findViewById<TextView>(R.id.tv_buy_2_price)
                        .text = "¥ ${products!![1].price}元"
                    findViewById<TextView>(R.id.tv_buy_2_remark)
                        .text = products!![1].remarks

                    // Runs card 1's listener, which sets selectedProductIndex to 0 and applies the
                    // highlight, just as a tap would.
                    findViewById<RelativeLayout>(R.id.rl_buy_1).performClick();

                }
            }, onRequestError)
    }


    /**
     * A dialog opens only after the channel list has been answered, and each successful tap opens
     * a new one.
     */
    private fun queryPayChannel() {
        RxHttp.postJson("/standard/product/payChannel")
            .setDomainToStandardIfAbsent()
            .add("appName", "HAODUOZHI_BONIU")
            .add("brand", Build.BRAND)
            .add("channel", SystemInfoUtils.getAppSource(this, "UMENG_CHANNEL"))
            .add("deviceModel", Build.MODEL)
            .add("deviceType", "ANDROID")
            .add("uuid", UUidUtils.getOaid())
            .add("version", SystemInfoUtils.getAppVersionName(this))
            .add("accountId", UserManager.getAccountId())
            .asResponse(Array<PayChannelBean>::class.java)
            .subscribe(Consumer<Array<PayChannelBean>> {
                payChannels = it
                runOnUiThread {
                    showPayTypeDialog();
                }
            }, onRequestError)
    }

    /**
     * The server's answer is taken as the order id string. It is stored before submitOrder runs,
     * because submitOrder reads the field rather than a parameter.
     */
    private fun createOrder() {
        RxHttp.postJson("/standard/order/create")
            .setDomainToStandardIfAbsent()
            .add("appName", "HAODUOZHI_BONIU")
            .add("brand", Build.BRAND)
            .add("channel", SystemInfoUtils.getAppSource(this, "UMENG_CHANNEL"))
            .add("deviceModel", Build.MODEL)
            .add("deviceType", "ANDROID")
            .add("uuid", UUidUtils.getOaid())
            .add("version", SystemInfoUtils.getAppVersionName(this))
            .add("accountId", UserManager.getAccountId())
            .add("productId", products!![selectedProductIndex].productId)
            .asResponse(String::class.java)
            .subscribe(Consumer<String> {
                orderId = it
                submitOrder();
            }, onRequestError)
    }

    /**
     * payInfo is SDK-specific: a JSON string for WeChat Pay, and the string passed straight to
     * payV2 for Alipay.
     */
    private fun submitOrder() {
        RxHttp.postJson("/standard/order/submitOrder")
            .setDomainToStandardIfAbsent()
            .add("appName", "HAODUOZHI_BONIU")
            .add("accountId", UserManager.getAccountId())
            .add("payChannel", selectedPayType)
            .add("orderId", orderId)
            .asResponse(SubmitOrderBean::class.java)
            .subscribe(Consumer<SubmitOrderBean> {
                // The pay type is read when this answer arrives, so it is whatever the dialog last
                // set.
                if (selectedPayType == "WECHAT_PAY") {
                    weChatPay(it.payInfo)
                } else {
                    alipay(it.payInfo)
                }
            }, onRequestError)
    }

    /**
     * Checks the server's view of orderId. SUCCESS refreshes the account and closes the screen,
     * RETRY calls this method again at once, and FAIL shows resultMsg. Any other code does
     * nothing. A missing key makes getString throw inside the consumer, and RxJava routes that
     * throw to onRequestError.
     */
    private fun queryPayOrder() {
        RxHttp.postJson("/standard/order/queryPayOrder")
            .setDomainToStandardIfAbsent()
            .add("appName", "HAODUOZHI_BONIU")
            .add("brand", Build.BRAND)
            .add("channel", SystemInfoUtils.getAppSource(this, "UMENG_CHANNEL"))
            .add("deviceModel", Build.MODEL)
            .add("deviceType", "ANDROID")
            .add("uuid", UUidUtils.getOaid())
            .add("version", SystemInfoUtils.getAppVersionName(this))
            .add("accountId", UserManager.getAccountId())
            .add("orderId", orderId)
            .asResponse(String::class.java)
            .subscribe(Consumer<String> {
                val jsonObject = JSONObject(it)
                if (jsonObject.getString("resultCode") == "SUCCESS") {
                    UserManager.refreshAccountInfo(this)
                    finish()
                } else if (jsonObject.getString("resultCode") == "RETRY") {
                    queryPayOrder();
                } else if (jsonObject.getString("resultCode") == "FAIL") runOnUiThread {
                    // The answer can arrive off the main thread, where a toast cannot be made.
                    Toast.makeText(
                        this,
                        jsonObject.getString("resultMsg"),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }

            }, onRequestError)
    }

    private fun alipay(payInfo: String) {
        val payRunnable =
            Runnable {
                // payV2 blocks until the Alipay flow ends, which is why it runs on its own thread.
                // The result is then handed to mHandler on the main thread.
                val alipay = PayTask(this@BuyVipActivity)
                val result = alipay.payV2(payInfo, true)
                val msg = Message()
                msg.obj = result
                mHandler.sendMessage(msg)
            }
        // 必须异步调用
        Thread(payRunnable).start()
    }

    /**
     * Every field is read with getString, so a missing key throws JSONException. Because this runs
     * inside submitOrder's consumer, RxJava passes the throw to onRequestError and no request is
     * sent.
     */
    private fun weChatPay(payInfo: String) {
        val payInfoJsonObj = JSONObject(payInfo)
        val api = WXAPIFactory.createWXAPI(this, null)
        api.registerApp(payInfoJsonObj.getString("appid"));
        val weChatPayReq = PayReq();
        weChatPayReq.appId = payInfoJsonObj.getString("appid");
        weChatPayReq.partnerId = payInfoJsonObj.getString("partnerid");
        weChatPayReq.prepayId = payInfoJsonObj.getString("prepayid");
        weChatPayReq.nonceStr = payInfoJsonObj.getString("noncestr");
        weChatPayReq.timeStamp = payInfoJsonObj.getString("timestamp");
        weChatPayReq.packageValue = payInfoJsonObj.getString("packageValue");
        weChatPayReq.sign = payInfoJsonObj.getString("sign");
        // Only launches WeChat; the outcome does not come back through this method.
        api.sendReq(weChatPayReq);
    }


    /**
     * A failed or cancelled payment event is ignored; only success starts order polling.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayResult(event: PayEvent) {
        if (event.success) {
            queryPayOrder();
        }
    }

    /**
     * As a sticky subscriber this also runs on register with an earlier event, not only after
     * UserManager.refreshAccountInfo following a successful order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onRefreshAccountInfoEvent(event: RefreshAccountInfoEvent) {
        runOnUiThread {
            if (UserManager.isForeverVip) {
                finish()
            }
        }
    }

}
