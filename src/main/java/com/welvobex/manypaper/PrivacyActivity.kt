/*
 * Shows the privacy page bundled in the app's assets, inside the WebView of the activity_privacy
 * layout.
 */
package com.welvobex.manypaper

import android.os.Bundle
import android.webkit.WebView

class PrivacyActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)
        findViewById<WebView>(R.id.webview).loadUrl("file:///android_asset/privacy.html")
    }
}
