/* Stand-in for the one-key sign-in SDK's InitListener (sign-in services are not rebuilt here). */
package com.chuanglan.shanyan_sdk.listener;

public interface InitListener {
    void getInitStatus(int code, String result);
}
