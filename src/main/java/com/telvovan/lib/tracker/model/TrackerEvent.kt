/*
 * Models one analytics event. The constructor snapshots Tracker's page context and its non-null
 * shared properties, rejects keys that isChinese() flags, and encodes utm; for example, channel 7
 * and project "shop" give "7.shop.." followed by the converted screen name. addProperties can then
 * merge more values. build returns a map of utm, key, time, optional branch and a nested extra
 * map, and toPrettyJson serializes that same map, so network details are read at build time.
 */
package com.telvovan.lib.tracker.model

import com.google.gson.annotations.SerializedName
import com.telvovan.lib.tracker.Tracker
import com.telvovan.lib.tracker.utils.PRETTY_GSON
import com.telvovan.lib.tracker.utils.getBuildInObject
import com.telvovan.lib.tracker.utils.getMNC
import com.telvovan.lib.tracker.utils.getNetworkType
import com.telvovan.lib.tracker.utils.isChinese
import com.telvovan.lib.tracker.utils.replaceTelvovanPackage

data class TrackerEvent(
    @field:SerializedName("key")
    var event: String) {

    @SerializedName("utm")
    private var utm: String? = ""
    @SerializedName("vid")
    var vid: String = ""
    @SerializedName("properties")
    private var properties = HashMap<String, Any>()
    @SerializedName("time")
    internal var time: Long = System.currentTimeMillis()
    @SerializedName("screenName")
    private var screenName: String?
    @SerializedName("screenTitle")
    private var screenTitle: String?
    @SerializedName("screenClass")
    private var screenClass: String?
    @SerializedName("referer")
    private var referer: String?
    @SerializedName("refererClass")
    private var refererClass: String?
    @SerializedName("parent")
    private var parent: String?
    @SerializedName("parentClass")
    private var parentClass: String?
    @SerializedName("branch")
    private var branch: String?


    init {
        screenName = Tracker.screenName
        screenTitle = Tracker.screenTitle
        screenClass = Tracker.screenClass
        referer = Tracker.referer
        refererClass = Tracker.refererClass
        parent = Tracker.parent
        parentClass = Tracker.parentClass
        branch = Tracker.branch

        // This check runs after the page fields are copied; a flagged key makes the constructor
        // throw, so no event object exists.
        if (event.isChinese()) {
            throw RuntimeException("事件:" + event + " 不支持中文字符")
        }

        // Null values are dropped, which is why the !! after the filter cannot fail; keys later
        // passed to addProperties overwrite these.
        for ((key, value) in Tracker.additionalProperties.filter { it.value != null }) {
            this.properties[key] = value!!
        }

        //编码Utm字段
        this.utm = Tracker.channelId.toString() + "." + Tracker.projectName + ".." +
                if (Tracker.projectName != null) Tracker.screenName.replaceTelvovanPackage() else null
    }

    fun addProperties(properties: Map<String, Any?>?) {
        if (properties == null) return
        // Follows the same rule as init: a null map is ignored, null values are skipped, and an
        // existing key is replaced.
        for ((key, value) in properties.filter { it.value != null }) {
            this.properties[key] = value!!
        }
    }


    fun build(): Map<String, Any?> {

        val map = HashMap<String, Any?>()

        map["utm"] = utm
        map["key"] = event
        map["time"] = time

        //非必须字段为空则不需要put
        if (!branch.isNullOrEmpty()) map["branch"] = branch

        val extra = HashMap<String, Any?>()
        with(extra) {
            // Referrer is the value captured in init, like the rest of the page context.
            put("referrer", referer)
            putAll(getBuildInObject())
            with(Tracker.trackContext) {
                put("networkType", getNetworkType(applicationContext).desc())
                // The carrier from getMNC is added only when the network is not WIFI;
                // Tracker.trackContext must be ready before build is called.
                if (getNetworkType(applicationContext) != TrackerNetworkType.WIFI) {
                    put("carrier", getMNC(applicationContext).desc())
                }
            }
            // These are added last, so event properties replace built-in or network entries that
            // share a key.
            putAll(properties)
        }

        map["extra"] = extra
        return map

    }

    fun toPrettyJson(): String {
        return PRETTY_GSON.toJson(build())
    }
}
