/*
 * Settings screen whose logout button, shown only while logged in, logs out, tells subscribers
 * whether the VIP status changed and then closes.
 */
package com.welvobex.manypaper

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.welvobex.manypaper.event.RefreshAccountInfoEvent
import com.welvobex.manypaper.login.UserManager
import org.greenrobot.eventbus.EventBus

class SettingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        val logout = findViewById<Button>(R.id.btn_logout)
        logout.visibility = if (UserManager.isLogin()) View.VISIBLE else View.GONE
        logout.setOnClickListener {
            // Read before logout, so the event can report whether logging out changed the VIP
            // status.
            val lastVipStatus = UserManager.isVip
            UserManager.logout()
            // Sticky, so a subscriber that registers after this screen closes still receives the
            // latest event.
            EventBus.getDefault().postSticky(RefreshAccountInfoEvent().apply { vipStatusChanged = lastVipStatus != UserManager.isVip })
            finish()
        }
    }
}
