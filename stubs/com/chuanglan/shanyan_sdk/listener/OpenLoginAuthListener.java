/* Stand-in for the one-key sign-in SDK's OpenLoginAuthListener (sign-in services are not rebuilt here). */
package com.chuanglan.shanyan_sdk.listener;

public interface OpenLoginAuthListener {
    void getOpenLoginAuthStatus(int code, String result);
}
