/*
 * Helpers for tracker payloads: a shared pretty-printing Gson, the device and app fields read from
 * Build and Tracker, lookups of network type and SIM carrier, and two string helpers.
 */
package com.telvovan.lib.tracker.utils

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.telvovan.lib.tracker.Tracker
import com.telvovan.lib.tracker.model.TrackerCarrier
import com.telvovan.lib.tracker.model.TrackerNetworkType

/**
 * Pretty printing also shapes the request body that Tracker.track sends.
 */
val PRETTY_GSON: Gson = GsonBuilder().setPrettyPrinting().create()

/**
 * The device and app fields sent with every event.
 */
fun getBuildInObject(): Map<String, Any?> = mapOf(
    "os" to "Android",
    "osVersion" to Build.VERSION.RELEASE,
    "brand" to Build.BRAND,
    "model" to Build.MODEL,
    "channel" to Tracker.channelId,
    "project" to Tracker.projectName
)

@Suppress("DEPRECATION")
fun getNetworkType(context: Context): TrackerNetworkType {
    // activeNetworkInfo is null when there is no active network.
    val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
    return when {
        // A missing network and a network that is not connected both give NONE; the type is
        // checked only after that.
        info == null || !info.isConnected -> TrackerNetworkType.NONE
        info.type == ConnectivityManager.TYPE_WIFI -> TrackerNetworkType.WIFI
        info.type == ConnectivityManager.TYPE_MOBILE -> TrackerNetworkType.MOBILE
        else -> TrackerNetworkType.UNKNOWN
    }
}

/**
 * simOperator is the MCC+MNC digit string; an empty or unlisted value gives UNKNOWN.
 */
fun getMNC(context: Context): TrackerCarrier =
    when ((context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simOperator) {
        "46000", "46002", "46004", "46007", "46008" -> TrackerCarrier.CHINA_MOBILE
        "46001", "46006", "46009" -> TrackerCarrier.CHINA_UNICOM
        "46003", "46005", "46011" -> TrackerCarrier.CHINA_TELECOM
        else -> TrackerCarrier.UNKNOWN
    }

/**
 * True when at least one character lies in the range; an empty string gives false.
 */
fun String.isChinese(): Boolean = any { it in '\u4e00'..'\u9fa5' }

/**
 * Screen names are sent without the tracker library's own package prefix.
 */
fun String?.replaceTelvovanPackage(): String? = this?.replace("com.telvovan.", "")
