package com.welvobex.manypaper

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import backend.BackendServer
import com.welvobex.manypaper.login.UserManager
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import utils.SystemInfoUtils

/**
 * Runs each test against a fresh backend stand-in on the port the manifest's BASE_URL names
 * (or against one already running there, with -Dbackend=external).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: AdApplication get() = RuntimeEnvironment.getApplication() as AdApplication
    var server = BackendServer()

    @Before
    fun startBackend() {
        Statics.reset()
        if (System.getProperty("backend") != "external") {
            server.start(Uri.parse(SystemInfoUtils.getAppSource(app, "BASE_URL")).port)
        }
    }

    @After
    fun stopBackend() {
        if (System.getProperty("backend") != "external") server.stop()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Logs in as the app does after a phone login. */
    fun login(mobile: String = "13800000000"): BackendServer.Account {
        val result = server.login(mobile)
        UserManager.setAccountId(result["accountId"].asString)
        UserManager.setToken(result["token"].asString)
        return server.accounts.getValue(result["accountId"].asString)
    }

    /** The texts shown on the activity's screen, in view order. */
    fun screenTexts(activity: Activity): List<String> {
        val texts = ArrayList<String>()
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotEmpty()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return texts
    }
}
