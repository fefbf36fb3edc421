/*
 * Keeps the signed-in account and its VIP state for the whole app. Account id and token live in
 * default shared preferences, while the VIP flags live only in static fields that
 * refreshAccountInfo fills. Login runs gotoLogin, then oneKeyLogin, which styles the carrier
 * one-tap screen and checks for a number. If the number check or the screen opening fails, it
 * falls back to LoginActivity. A tap token goes to quickLogin, whose answer stores the id and
 * token, then refreshes account info and closes the auth screen.
 */
package com.welvobex.manypaper.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.welvobex.manypaper.AdApplication;
import com.welvobex.manypaper.R;
import com.welvobex.manypaper.bean.AccountInfoBean;
import com.welvobex.manypaper.event.RefreshAccountInfoEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpJsonParam;

import utils.SystemInfoUtils;
import utils.UUidUtils;

public class UserManager {

    /**
     * Held in memory only, so it reads false in a new process until refreshAccountInfo succeeds.
     */
    public static boolean isVip;
    public static boolean isForeverVip;
    /**
     * Stays null until the first successful refresh.
     */
    public static String vipExpireTime;

    /**
     * Login is judged by the stored account id alone; an empty id means logged out, and the token
     * is not checked.
     */
    public static boolean isLogin() {
        return getAccountId().length() > 0;
    }

    public static void logout() {
        isVip = false;
        isForeverVip = false;
        // Storing an empty id is what makes isLogin return false afterwards.
        setAccountId("");
        setToken("");
    }

    public static void setAccountId(String accountId) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // getAccountId sees the new value on the next call.
        PreferenceManager.getDefaultSharedPreferences(AdApplication.Companion.getContext()).edit()
                .putString("accountId", accountId).apply();
    }

    public static String getAccountId() {
        return PreferenceManager.getDefaultSharedPreferences(AdApplication.Companion.getContext())
                .getString("accountId", "");
    }

    public static void setToken(String token) {
        PreferenceManager.getDefaultSharedPreferences(AdApplication.Companion.getContext()).edit()
                .putString("token", token).apply();
    }

    public static String getToken() {
        return PreferenceManager.getDefaultSharedPreferences(AdApplication.Companion.getContext())
                .getString("token", "");
    }

    /**
     * Does nothing for a logged-in user, so repeated calls cannot stack login screens.
     */
    public static void gotoLogin(Context context) {
        if (isLogin()) {
            return;
        }
        oneKeyLogin(context);
    }

    /**
     * Errors are swallowed by the empty handler, so on failure the VIP fields keep their previous
     * values and no event is posted.
     */
    public static void refreshAccountInfo(Context context) {
        RxHttp.postJson("/standard/account/getAccountInfo")
                .setDomainToStandardIfAbsent()
                .add("appName", "HAODUOZHI_BONIU")
                .add("brand", Build.BRAND)
                .add("channel", SystemInfoUtils.getAppSource(context, "UMENG_CHANNEL"))
                .add("deviceModel", Build.MODEL)
                .add("deviceType", "ANDROID")
                .add("uuid", UUidUtils.getOaid())
                .add("version", SystemInfoUtils.getAppVersionName(context))
                .add("accountId", getAccountId())
                .asResponse(AccountInfoBean.class)
                .subscribe(bean -> {
                    boolean lastVipStatus = isVip;
                    // FOREVER_VIP also counts as VIP. For example, type "FOREVER_VIP" gives isVip
                    // true and isForeverVip true, "VIP" gives true and false, and any other type
                    // or null gives false for both.
                    isVip = "VIP".equals(bean.getType()) || "FOREVER_VIP".equals(bean.getType());
                    isForeverVip = "FOREVER_VIP".equals(bean.getType());
                    vipExpireTime = bean.getVipExpireTime();
                    RefreshAccountInfoEvent event = new RefreshAccountInfoEvent();
                    // Compares against the flag captured before the update; for example, false
                    // before and true now marks the status as changed.
                    event.setVipStatusChanged(lastVipStatus != isVip);
                    // Sticky, so a screen that registers later still receives the latest account
                    // state.
                    EventBus.getDefault().postSticky(event);
                }, throwable -> {
                });
    }


    private static void oneKeyLogin(Context context) {
        ShanYanUIConfig.Builder builder = new ShanYanUIConfig.Builder()
                .setNavText("")
                .setLogoImgPath(context.getResources().getDrawable(R.drawable.ic_launcher_round_big, null))
                .setLogoWidth(90)
                .setLogoHeight(90)
                .setLogoOffsetY(25)

                /** 号码 */
                .setNumberColor(Color.parseColor("#333333"))
                .setNumberSize(22)
                .setNumberBold(true)
                .setNumFieldOffsetY(120)

                /** 登录按钮 */
                .setLogBtnText("本机号码一键安全登录")
                .setSloganHidden(true)
                .setLogBtnImgPath(context.getResources().getDrawable(R.drawable.radius_8_d39f5e, null))
                .setLogBtnHeight(42)
                .setLogBtnWidth(256)
                .setLogBtnOffsetY(200)

                /** 协议配置 */
                .setAppPrivacyOne("用户协议", "file:///android_asset/network_new.html")
                .setAppPrivacyTwo("隐私协议", "file:///android_asset/privacy.html")
                .setPrivacyState(true)
                .setCheckBoxHidden(true)
                .setOperatorPrivacyAtLast(false)
                .setPrivacyGravityHorizontalCenter(true)
                .setPrivacyTextSize(10)
                .setPrivacyNameUnderline(true)
                .setPrivacyText("同意", "授权\n" +
                        "登录注册代表您已同意", "&", "", "");
        TextView textView = new TextView(context);
        textView.setText("其他手机号登录");
        textView.setTextColor(Color.parseColor("#5C5C5C"));
        textView.setTextSize(14);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // Tapping this text skips the one-tap flow and opens the manual phone-login screen.
        builder.setRelativeCustomView(textView, true, 0, 14, 0, 0, (context1, view) -> mobileLogin(context));

        // The theme must be set before getPhoneInfo and openLoginAuth, or the auth screen would
        // not use this layout.
        OneKeyLoginManager.getInstance().setAuthThemeConfig(builder.build(), null);
        OneKeyLoginManager.getInstance().getPhoneInfo((code, result) -> {
            // 1022 is the only result that proceeds to the auth screen; any other code is logged
            // and sent to manual login.
            if (code == 1022) {
                OneKeyLoginManager.getInstance().openLoginAuth(false, (code1, result1) -> {
                    // This listener reports whether the screen opened; any code other than 1000
                    // logs it and falls back to manual login.
                    if (code1 != 1000) {
                        Log.w("UserManager", "[getOpenLoginAuthStatus: " + code1 + "]" + result1);
                        mobileLogin(context);
                    }
                }, (code1, result1) -> {
                    // This listener reports the user's action; only 1000 is handled, and its JSON
                    // result must carry a "token" field that is forwarded for verification. Other
                    // codes leave the screen as it is.
                    switch (code1) {
                        case 1000:
                            try {
                                JSONObject jsonObject = new JSONObject(result1);
                                String token = jsonObject.getString("token");
                                postOneKeyLoginVerify(context, token);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                });
            } else {
                Log.w("UserManager", "[getPhoneInfoStatus: " + code + "]" + result);
                mobileLogin(context);
            }
        });
    }

    private static void mobileLogin(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    private static void postOneKeyLoginVerify(Context context, String token) {
        RxHttp.postJson("standard/account/quickLogin")
                .setDomainToStandardIfAbsent()
                .add("appName", "HAODUOZHI_BONIU")
                .add("brand", Build.BRAND)
                .add("channel", SystemInfoUtils.getAppSource(context, "UMENG_CHANNEL"))
                .add("deviceModel", Build.MODEL)
                .add("deviceType", "ANDROID")
                .add("uuid", UUidUtils.getOaid())
                .add("version", SystemInfoUtils.getAppVersionName(context))
                .add("token", token)
                .asString().subscribe(response -> {
                    // Expects a "success" flag, then a "result" object with accountId and token,
                    // or else an "errorMsg". If the body is malformed, the JSON calls throw, and
                    // RxJava sends that to the error handler below.
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {
                        jsonObject = jsonObject.getJSONObject("result");
                        // The id must be stored before refreshAccountInfo, because that request
                        // reads getAccountId.
                        setAccountId(jsonObject.getString("accountId"));
                        setToken(jsonObject.getString("token"));
                        refreshAccountInfo(context);
                        // The one-tap screen is closed only on success, so after an error the user
                        // can retry from it.
                        OneKeyLoginManager.getInstance().finishAuthActivity();
                    } else {
                        String errorMsg = jsonObject.getString("errorMsg");
                        // The answer can arrive off the main thread, where a toast cannot be made.
                        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show());
                    }
                }, throwable -> {
                    // Network and parse failures surface only as a toast with the exception
                    // message.
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_SHORT).show());
                });
    }
}
