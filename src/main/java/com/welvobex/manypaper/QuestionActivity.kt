/*
 * Feedback form for one question category, taken from the "type" intent extra. The category sets
 * the heading, and a counter shows the typed length out of 400. Submit requires at least 4
 * characters, then posts JSON with device, app and account details to the feedback endpoint. The
 * response body is read as text: "true" thanks the user and closes the screen, and any other body
 * or a network error is shown in a toast.
 */
package com.welvobex.manypaper

import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.welvobex.manypaper.login.UserManager

import rxhttp.wrapper.param.RxHttp

import utils.SystemInfoUtils
import utils.UUidUtils

class QuestionActivity : BaseActivity() {
    var type: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question)
        type = intent.getStringExtra("type")
        // An unknown or missing type leaves the layout's default label, but the raw value is still
        // sent in submitFeedback.
        if (type == "UI") {
            findViewById<TextView>(R.id.tv_type).text = "界面问题:"
        } else if (type == "FUNCTION") {
            findViewById<TextView>(R.id.tv_type).text = "功能问题:"
        } else if (type == "CONTENT") {
            findViewById<TextView>(R.id.tv_type).text = "内容问题:"
        } else if (type == "ORDER") {
            findViewById<TextView>(R.id.tv_type).text = "订单问题:"
        } else if (type == "PROD_SUGGEST") {
            findViewById<TextView>(R.id.tv_type).text = "产品建议:"
        } else if (type == "OTHER") {
            findViewById<TextView>(R.id.tv_type).text = "其他问题:"
        }
        findViewById<EditText>(R.id.et_question).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // For example, 12 typed characters show "12/400"; this code only displays the
                // count and does not cap input.
                findViewById<TextView>(R.id.tv_length).text = "${s!!.length}/400"
            }

        })

        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            // The empty check runs first so an empty field gets its own message before the
            // fewer-than-4 check.
            if (findViewById<EditText>(R.id.et_question).length() == 0) {
                Toast.makeText(this@QuestionActivity, "不能为空～", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.et_question).length() < 4) {
                Toast.makeText(this@QuestionActivity, "至少输入4个字符～", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            submitFeedback()
        }
    }

    fun submitFeedback() {
        RxHttp.postJson("/standard/common/addFeedback")
            .setDomainToStandardIfAbsent()
            .add("appName", "HAODUOZHI_BONIU")
            .add("brand", Build.BRAND)
            .add("channel", SystemInfoUtils.getAppSource(this@QuestionActivity, "UMENG_CHANNEL"))
            .add("deviceModel", Build.MODEL)
            .add("deviceType", "ANDROID")
            .add("uuid", UUidUtils.getOaid())
            .add("version", SystemInfoUtils.getAppVersionName(this@QuestionActivity))
            .add("accountId", UserManager.getAccountId())
            .add("type", type)
            .add("content", findViewById<EditText>(R.id.et_question).text.toString())
            .asResponse(String::class.java)
            .subscribe({
                // Kotlin's String.toBoolean is true only for "true", ignoring case, so any other
                // body counts as failure and is shown to the user.
                runOnUiThread {
                    // 处理结果
                    if (it.toBoolean()) {
                        Toast.makeText(this@QuestionActivity, "感谢您的反馈～", Toast.LENGTH_SHORT).show()
                        finish()
                    } else {
                        Toast.makeText(this@QuestionActivity, "提交失败: $it", Toast.LENGTH_SHORT).show()
                    }
                }
            }, { throwable ->
                // 处理错误
                runOnUiThread {
                    // Network and parsing failures arrive here instead of in the success callback,
                    // and the screen stays open so the user can retry.
                    Toast.makeText(this@QuestionActivity, throwable.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            })
    }
}
