/*
 * Stand-in for the ad vendor's holder of the ad SDK (com.boniu.ad.TTAdManagerHolder): the ad
 * manager is available once SplashConfig.init has run, as with the real SDK.
 */
package com.boniu.ad;

import com.bytedance.sdk.openadsdk.TTAdManager;

public class TTAdManagerHolder {
    private static final TTAdManager MANAGER = new TTAdManager();

    public static TTAdManager get() {
        if (SplashConfig.appName == null) {
            throw new IllegalStateException("SplashConfig.init has not run");
        }
        return MANAGER;
    }
}
