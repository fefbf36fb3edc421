/*
 * Receives WeChat's callback intents. handleIntent parses each one and calls onReq or onResp. A
 * pay response is posted as a PayEvent that says whether it succeeded, and then the screen closes.
 */
package com.welvobex.manypaper.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.welvobex.manypaper.event.PayEvent
import org.greenrobot.eventbus.EventBus

/**
 * WeChat opens this screen with its pay answer; the answer goes to BuyVipActivity as a PayEvent.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, null)
        // An intent that the WeChat API does not recognise closes the screen at once.
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent current when an intent is delivered to the running instance.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        // Other response types close the screen without an event; only ERR_OK counts as paid, and
        // a cancel or failure posts false.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().post(PayEvent(resp.errCode == BaseResp.ErrCode.ERR_OK))
        }
        finish()
    }
}
