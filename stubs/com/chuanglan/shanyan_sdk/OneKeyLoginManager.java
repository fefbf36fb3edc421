/*
 * Stand-in for the carrier one-key sign-in SDK (com.chuanglan.shanyan_sdk.OneKeyLoginManager):
 * sign-in services are not rebuilt here. No SIM carrier is reachable on this machine, so phone
 * info answers 1023 (not 1022), and the app falls back to its own phone-number login.
 */
package com.chuanglan.shanyan_sdk;

import android.content.Context;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

public class OneKeyLoginManager {
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, InitListener listener) {
        listener.getInitStatus(1022, "{\"innerDesc\":\"初始化成功\"}");
    }

    public void setAuthThemeConfig(ShanYanUIConfig portrait, ShanYanUIConfig landscape) {
    }

    public void getPhoneInfo(GetPhoneInfoListener listener) {
        listener.getPhoneInfoStatus(1023, "{\"innerDesc\":\"无运营商网络\"}");
    }

    public void openLoginAuth(boolean finishSelf, OpenLoginAuthListener openListener,
                              OneKeyLoginListener loginListener) {
        openListener.getOpenLoginAuthStatus(1023, "{\"innerDesc\":\"无运营商网络\"}");
    }

    public void finishAuthActivity() {
    }
}
