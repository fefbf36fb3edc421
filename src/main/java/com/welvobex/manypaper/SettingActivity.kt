package com.welvobex.manypaper

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.welvobex.manypaper.login.UserManager

class SettingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        val logout = findViewById<Button>(R.id.btn_logout)
        logout.visibility = if (UserManager.isLogin()) View.VISIBLE else View.GONE
        logout.setOnClickListener {
            UserManager.logout()
            finish()
        }
    }
}
