/*
 * Sets up the app's SDKs when the process starts and watches whether the app moves between
 * foreground and background, showing the splash ad screen again after a long absence. onCreate
 * first initializes the tracker, device id lookup, the HTTP client, one-key login, analytics and
 * the splash config. It then registers itself for activity lifecycle callbacks, and refreshes the
 * account if a user is logged in. Backgrounding is noticed in two ways: onTrimMemory sets
 * background, and onActivityStopped sets flag when this package no longer owns the top task.
 * onActivityResumed clears both flags and may start SplashAdActivity. All state lives in companion
 * fields shared across the process.
 */
package com.welvobex.manypaper

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils

import com.boniu.ad.SplashConfig
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.InitListener
import com.welvobex.manypaper.login.UserManager
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.telvovan.lib.tracker.Tracker
import com.telvovan.lib.tracker.lifecycle.ITrackerContext
import com.telvovan.lib.tracker.model.TrackerMode

import http.RxHttpManager

import unnamed.umengKey

import utils.DemoHelper
import utils.SystemInfoUtils
import utils.UpdateVersionUtils

open class AdApplication : Application(), Application.ActivityLifecycleCallbacks, ITrackerContext {
    companion object {
        /**
         * Assigned the application context in onCreate; it is null until then.
         */
        var context: Context? = null
        /**
         * Counts onActivityStarted calls; reaching 1 marks a back-to-front transition.
         */
        private var mVisibleActivityCount = 0

        var STATE_BACK_TO_FRONT = 1
        var STATE_FRONT_TO_BACK = 2
        var STATE_NORMAL = 0
        /**
         * Holds one of the three STATE_ values and is overwritten by each trim and lifecycle
         * callback below.
         */
        var sAppState = STATE_NORMAL
        var frontToBackTime: Long = 0
        var backToFrontTime: Long = 0
        /**
         * Set by onTrimMemory; flag is set by onActivityStopped; onActivityResumed clears both.
         */
        var background = false
        var flag = false
    }

    override fun onCreate() {
        super.onCreate()

        initTracker()
        DemoHelper.getDeviceIds(this, object : DemoHelper.OaidInterfaces {
            override fun OnIdsAvalid(oaid: String) {}
        })
        //初始化Context
        context = this.applicationContext
        RxHttpManager.init(this)

        // Null when the manifest has no such entry; the value is passed as the channel to the
        // analytics init below.
        val umChannel = getAppMetaData(baseContext, "UMENG_CHANNEL")

        OneKeyLoginManager.getInstance().init(applicationContext, "YOUR_SHANYAN_APP_ID", object : InitListener {
            override fun getInitStatus(code: Int, result: String) {
                //闪验SDK初始化结果回调
            }
        })

        //友盟埋点初始化
        UMConfigure.init(this, umengKey, umChannel, UMConfigure.DEVICE_TYPE_PHONE, null)

        //默认开启 Activity 页面的自动采集
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        // Reads the context assigned above, so it must stay after that assignment.
        SplashConfig.init(context, packageName, "HAODUOZHI_BONIU");
        //注册
        registerActivityLifecycleCallbacks(this)
        if (UserManager.isLogin())
            UserManager.refreshAccountInfo(this)
    }

    /**
     * Returns null for a null context, an empty key, missing meta-data or an unknown package;
     * otherwise it returns the string stored under key in the application's manifest meta-data.
     */
    fun getAppMetaData(ctx: Context?, key: String?): String? {
        if (ctx == null || TextUtils.isEmpty(key)) {
            return null
        }
        var resultData: String? = null
        try {
            val packageManager = ctx.packageManager
            if (packageManager != null) {
                val applicationInfo =
                    packageManager.getApplicationInfo(ctx.packageName, PackageManager.GET_META_DATA)
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        resultData = applicationInfo.metaData.getString(key)
                    }
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return resultData
    }

    //初始化埋点
    fun initTracker() {
        Tracker.channelId = SystemInfoUtils.getAppSource(this, "UMENG_CHANNEL")
        Tracker.projectName = "bn_manypaper"
        Tracker.setMode(TrackerMode.RELEASE)
        Tracker.initialize(this)
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // UI_HIDDEN and BACKGROUND always mark the app as backgrounded, and COMPLETE asks the task
        // list; other levels leave background as it was, so an earlier true stamps frontToBackTime
        // again.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            // 返回桌面，应用退到后台
            background = true
        }
        if (level == TRIM_MEMORY_BACKGROUND) {
            background = true
        }
        if (level == TRIM_MEMORY_COMPLETE) {
            background = !isCurAppTop(this)
        }
        if (background) {
            frontToBackTime = System.currentTimeMillis()
            sAppState = STATE_FRONT_TO_BACK
        } else {
            //应用没退到后台
            sAppState = STATE_NORMAL
        }
    }

    /**
     * Looks only at the most recent task, which counts as this app's only when both its top and
     * base activities belong to this package; an empty task list gives false.
     */
    fun isCurAppTop(context: Context): Boolean {
        var isTop = false
        val curPackageName = context.packageName
        val activityManager =
            context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val appTask = activityManager.getRunningTasks(1)
        if (appTask.size > 0) {
            val topActivity = appTask[0].topActivity?.packageName
            val baseActivity = appTask[0].baseActivity?.packageName
            if (topActivity.equals(curPackageName) && baseActivity.equals(curPackageName)) {
                return true
            }
        }
        return isTop
    }

    override fun onActivityStarted(activity: Activity) {
        // The first start takes the count from 0 to 1 and gives BACK_TO_FRONT; every later start
        // gives NORMAL.
        if (++mVisibleActivityCount == 1) {
            sAppState = STATE_BACK_TO_FRONT
        } else {
            sAppState = STATE_NORMAL
        }
    }

    override fun onActivityResumed(activity: Activity) {
        System.out.println("onActivityResumed")
        if (background || flag) {
            //应用从后台回到前台 需要添加的逻辑
            background = false
            flag = false
            sAppState = STATE_BACK_TO_FRONT
            backToFrontTime = System.currentTimeMillis()
            // Example: stopped at 1000 ms and resumed at 12500 ms gives 11500 > 10000, so the
            // splash is shown; resumed at 9000 ms, nothing starts.
            if (!UpdateVersionUtils.hideFeature && (backToFrontTime - frontToBackTime) > 10000) {
                val i = Intent(applicationContext, SplashAdActivity::class.java)
                // Needed because the start comes from the application context rather than an
                // activity.
                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                //从后台到前台显示热启动的图片
                i.putExtra("resume", true)
                startActivity(i)
            }
        } else {
            sAppState = STATE_NORMAL
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // Moving between this app's own activities keeps the task in this package, so the state
        // stays normal and flag stays unset.
        if (!isCurAppTop(this)) {
            //说明来到后台了
            sAppState = STATE_FRONT_TO_BACK
            frontToBackTime = System.currentTimeMillis()
            flag = true
        } else sAppState = STATE_NORMAL
    }

    /**
     * These callbacks do nothing, but the lifecycle interface requires them.
     */
    override fun onActivityCreated(
        activity: Activity,
        savedInstanceState: Bundle?
    ) {
    }

    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle
    ) {
    }

    override fun onActivityDestroyed(activity: Activity) {}
}
