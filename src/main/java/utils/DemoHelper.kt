package utils

import android.content.Context
import androidx.preference.PreferenceManager
import java.util.UUID

object DemoHelper {
    interface OaidInterfaces {
        fun OnIdsAvalid(oaid: String)
    }

    /**
     * No advertising-id provider is on this device, so the id is a random one made on first use
     * and kept in the preferences; UUidUtils.getOaid() returns it afterwards.
     */
    @JvmStatic
    fun getDeviceIds(context: Context, listener: OaidInterfaces) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val id = preferences.getString("device_id", null) ?: UUID.randomUUID().toString().also {
            preferences.edit().putString("device_id", it).apply()
        }
        UUidUtils.deviceId = id
        listener.OnIdsAvalid(id)
    }
}
