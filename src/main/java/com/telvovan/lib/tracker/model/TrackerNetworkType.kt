package com.telvovan.lib.tracker.model

enum class TrackerNetworkType(private val text: String) {
    WIFI("wifi"), MOBILE("mobile"), NONE("none"), UNKNOWN("unknown");

    fun desc() = text
}

/**
 * The carrier of the SIM, from its MCC+MNC.
 */
enum class TrackerCarrier(private val text: String) {
    CHINA_MOBILE("中国移动"), CHINA_UNICOM("中国联通"), CHINA_TELECOM("中国电信"), UNKNOWN("unknown");

    fun desc() = text
}
