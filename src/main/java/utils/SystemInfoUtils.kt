package utils

import android.content.Context
import com.welvobex.manypaper.AdApplication

object SystemInfoUtils {
    /**
     * The manifest meta-data value under metaKey, or null when absent.
     */
    @JvmStatic
    fun getAppSource(context: Context, metaKey: String): String? =
        (context.applicationContext as AdApplication).getAppMetaData(context, metaKey)

    @JvmStatic
    fun getAppVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
