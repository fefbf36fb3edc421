package utils

object UUidUtils {
    /** Set by DemoHelper.getDeviceIds; empty until then. */
    var deviceId = ""

    @JvmStatic
    fun getOaid(): String = deviceId
}
