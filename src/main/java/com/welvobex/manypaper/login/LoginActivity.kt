/*
 * Logs in with a phone number. The button posts the trimmed number and the device fields to the
 * account login endpoint. On success it stores the returned account id and token in UserManager,
 * starts an account info refresh and closes; an error is shown as a toast.
 */
package com.welvobex.manypaper.login

import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.welvobex.manypaper.BaseActivity
import com.welvobex.manypaper.R
import org.json.JSONObject
import rxhttp.wrapper.param.RxHttp
import utils.SystemInfoUtils
import utils.UUidUtils

/**
 * Phone-number login, the fallback of the one-key login.
 */
class LoginActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        findViewById<Button>(R.id.btn_login).setOnClickListener { login() }
    }

    private fun login() {
        // An empty or whitespace-only number stops here with a toast, and no request is sent.
        val mobile = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        if (mobile.isEmpty()) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show()
            return
        }
        // uuid is whatever DemoHelper.getDeviceIds last stored in UUidUtils.
        RxHttp.postJson("/standard/account/login")
            .setDomainToStandardIfAbsent()
            .add("appName", "HAODUOZHI_BONIU")
            .add("brand", Build.BRAND)
            .add("channel", SystemInfoUtils.getAppSource(this, "UMENG_CHANNEL"))
            .add("deviceModel", Build.MODEL)
            .add("deviceType", "ANDROID")
            .add("uuid", UUidUtils.getOaid())
            .add("version", SystemInfoUtils.getAppVersionName(this))
            .add("mobile", mobile)
            .asResponse(String::class.java)
            .subscribe({
                // JSONObject.getString throws when accountId or token is missing, so finish is
                // never reached in that case.
                val result = JSONObject(it)
                UserManager.setAccountId(result.getString("accountId"))
                UserManager.setToken(result.getString("token"))
                // The account id and token are stored first because the refresh request reads
                // them; RxHttpManager's interceptor sends UserManager.getToken() as the token
                // header.
                UserManager.refreshAccountInfo(this)
                finish()
            }, { throwable ->
                runOnUiThread { Toast.makeText(this, throwable.message, Toast.LENGTH_SHORT).show() }
            })
    }
}
