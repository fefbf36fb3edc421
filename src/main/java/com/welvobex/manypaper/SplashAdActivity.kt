/*
 * Loads a splash ad into a bare FrameLayout and leaves through goNext on every outcome: failed SDK
 * setup, load error, load timeout, skip or end of display.
 */
package com.welvobex.manypaper

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import com.boniu.ad.TTAdManagerHolder
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTSplashAd

/**
 * Shows the splash ad, then MainActivity on a cold start; with extra "resume" (back from the
 * background) it just closes, uncovering the screen the user left.
 */
class SplashAdActivity : BaseActivity() {
    /**
     * Taken from the "resume" extra; when it is true, goNext only finishes instead of also
     * starting MainActivity.
     */
    private var resume = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        setContentView(container)
        resume = intent.getBooleanExtra("resume", false)
        // If the ad SDK cannot create its loader, the screen moves on at once without an ad.
        val adNative = try {
            TTAdManagerHolder.get().createAdNative(this)
        } catch (e: RuntimeException) {
            goNext()
            return
        }
        // The last argument is the load timeout in milliseconds; when it runs out, onTimeout moves
        // on.
        adNative.loadSplashAd(AdSlot.Builder().setCodeId("887000001").build(), object : TTAdNative.SplashAdListener {
            override fun onError(code: Int, message: String?) = goNext()

            override fun onTimeout() = goNext()

            override fun onSplashAdLoad(ad: TTSplashAd) {
                container.addView(ad.splashView)
                ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                    override fun onAdSkip() = goNext()

                    override fun onAdTimeOver() = goNext()
                })
            }
        }, 3000)
    }

    private fun goNext() {
        // More than one callback can arrive for the same ad; the isFinishing guard keeps
        // MainActivity from being started twice.
        if (isFinishing) return
        if (!resume) {
            startActivity(Intent(this, MainActivity::class.java))
        }
        finish()
    }
}
