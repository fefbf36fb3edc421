/* Stand-in for the ad vendor's configuration (com.boniu.ad.SplashConfig): ad services are not rebuilt here. */
package com.boniu.ad;

import android.content.Context;

public class SplashConfig {
    static String appName;

    public static void init(Context context, String packageName, String name) {
        appName = name;
    }
}
