/* Stand-in for the one-key sign-in SDK's GetPhoneInfoListener (sign-in services are not rebuilt here). */
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {
    void getPhoneInfoStatus(int code, String result);
}
