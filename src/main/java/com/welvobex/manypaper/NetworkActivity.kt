/*
 * Shows the bundled network.html in a WebView and passes the app's label to the page. When a page
 * finishes loading, the client calls the page's setAppName function with the label text, so
 * network.html must define that function. JavaScript is enabled, and this activity is exposed to
 * scripts under the name "android".
 */
package com.welvobex.manypaper

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

class NetworkActivity : BaseActivity() {

    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)
        val webview = findViewById<WebView>(R.id.webview)
        webview.loadData("", "text/html", "UTF-8")
        webview.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                val packageInfo =
                    (packageManager.getPackageInfo(packageName, 0))
                val applicationInfo = packageInfo.applicationInfo
                val labelRes = applicationInfo.labelRes
                // Resolved from the label's resource id, so the name follows the current locale.
                val appName = resources.getString(labelRes)
                webview.loadUrl("javascript:setAppName('$appName')")
            }
        }
        webview.settings.javaScriptEnabled = true
        webview.addJavascriptInterface(this, "android")
        webview.loadUrl("file:///android_asset/network.html")
    }
}
