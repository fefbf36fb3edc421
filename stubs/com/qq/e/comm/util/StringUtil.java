/* Stand-in for the ad SDK's com.qq.e.comm.util.StringUtil: the one helper this app calls. */
package com.qq.e.comm.util;

public class StringUtil {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
