/* Stand-in for the one-key sign-in SDK's OneKeyLoginListener (sign-in services are not rebuilt here). */
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
