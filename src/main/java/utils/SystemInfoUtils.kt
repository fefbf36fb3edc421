package utils

import android.content.Context
import android.content.pm.PackageManager

object SystemInfoUtils {
    /**
     * The manifest meta-data value under metaKey, or null when absent.
     */
    @JvmStatic
    fun getAppSource(context: Context, metaKey: String): String? =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString(metaKey)

    @JvmStatic
    fun getAppVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
