package utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast

object AppMarketUtils {
    /**
     * Opens this app's page in an installed app market.
     */
    @JvmStatic
    fun gotoMarket(activity: Activity) {
        // If no app handles the market scheme, startActivity throws ActivityNotFoundException and
        // a toast is shown instead.
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, "未找到应用市场", Toast.LENGTH_SHORT).show()
        }
    }
}
