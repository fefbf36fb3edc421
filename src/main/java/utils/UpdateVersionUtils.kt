/*
 * Posts the app name, device details, channel, OAID and app version to the standard base endpoint,
 * then acts on the returned version info on the UI thread. If the server version is newer, an
 * update dialog is shown. Otherwise gotoNext moves on, and when the server version is older, the
 * companion flag hideFeature is set first. That flag sends gotoNext to MainActivity instead of
 * SplashAdActivity. A failed request also ends in gotoNext, so the calling activity is finished on
 * every path except while the update dialog is open.
 */
package utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.welvobex.manypaper.MainActivity
import com.welvobex.manypaper.R
import com.welvobex.manypaper.SplashAdActivity
import com.welvobex.manypaper.bean.VersionInfoBean

import rxhttp.wrapper.param.RxHttp

class UpdateVersionUtils {
	companion object{
		var hideFeature=false
		fun checkAppVersion(activity: Activity){
			RxHttp.postJson("/standard/common/base")
				.setDomainToStandardIfAbsent()
				.add("appName","HAODUOZHI_BONIU")
				.add("brand",Build.BRAND)
				.add("channel",SystemInfoUtils.getAppSource(activity,"UMENG_CHANNEL"))
				.add("deviceModel",Build.MODEL)
				.add("deviceType","ANDROID")
				.add("uuid",UUidUtils.getOaid())
				.add("version",SystemInfoUtils.getAppVersionName(activity))
				.asResponse(VersionInfoBean::class.java)
				.subscribe({ bean ->
					activity.runOnUiThread {
						// No dialog on a window that is closing or gone.
						if (activity.isFinishing||activity.isDestroyed) return@runOnUiThread
						val serverVersion=bean.versionInfoVo!!.version
						val localVersionName = SystemInfoUtils.getAppVersionName(activity)
						// Versions compare part by part as numbers, so "1.10.0" is newer than
						// "1.9.0".
						if (compareVersion(serverVersion, localVersionName)>0){
							val finalDialogView = activity.layoutInflater.inflate(R.layout.dialog_update_version,null,false)
							val finalDialog = AlertDialog.Builder(activity, R.style.DialogTheme_Transparent)
								.setView(finalDialogView)
								.show()
							finalDialog.setCancelable(false)
							// With forceUp the close icon is hidden. Because the dialog cannot be
							// cancelled, the user can then leave only through btn_update, and
							// gotoNext is never reached.
							if (bean.versionInfoVo.forceUp){
								finalDialogView.findViewById<ImageView>(R.id.iv_close).visibility=View.GONE
							}else{
								// Closing an optional update continues startup exactly as the
								// no-update path does.
								finalDialogView.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
									finalDialog.dismiss()
									gotoNext(activity)
								}
							}
							finalDialogView.findViewById<TextView>(R.id.tv_version).text=bean.versionInfoVo.title
							finalDialogView.findViewById<TextView>(R.id.tv_content).text=bean.versionInfoVo.content
							// The update button does not dismiss the dialog, so it stays open
							// after the user leaves for the link or the market.
							finalDialogView.findViewById<Button>(R.id.btn_update).setOnClickListener {
								// A non-null, non-empty linkUrl is opened with ACTION_VIEW;
								// otherwise the app market is opened through AppMarketUtils.
								if (bean.versionInfoVo.linkUrl!=null&&bean.versionInfoVo.linkUrl.isNotEmpty()){
									val intent=Intent()
									intent.action=Intent.ACTION_VIEW
									val contentUrl= Uri.parse(bean.versionInfoVo.linkUrl)
									intent.data=contentUrl
									activity.startActivity(intent)
								}else{
									AppMarketUtils.gotoMarket(activity)
								}

							}
						}else{

							// server version older than the installed one: hide features
							if (compareVersion(serverVersion, localVersionName)<0){
								hideFeature=true
								gotoNext(activity)
							}else{
								gotoNext(activity)
							}
						}

					}

				}, {
					// A failed check (no network, a server error, an unreadable answer) goes on.
					activity.runOnUiThread { if (!activity.isFinishing&&!activity.isDestroyed) gotoNext(activity) }
				})
		}

		/**
		 * The result is only the sign of the first differing part. Missing parts count as 0, so
		 * "1.0" equals "1.0.0", and parts that are not numbers, such as "2b", also become 0.
		 * Example: "1.10" against "1.9.2" is equal at index 0, and at index 1 ten beats nine, so
		 * the result is positive.
		 */
		private fun compareVersion(a: String, b: String): Int {
			val x = a.split(".").map { it.toIntOrNull() ?: 0 }
			val y = b.split(".").map { it.toIntOrNull() ?: 0 }
			for (i in 0 until maxOf(x.size, y.size)) {
				val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
				if (c != 0) return c
			}
			return 0
		}

		/**
		 * The target depends on hideFeature at call time. Both branches finish the calling
		 * activity, so the activity does not stay on the back stack.
		 */
		fun gotoNext(activity: Activity) {
			if (hideFeature){
				activity.startActivity(Intent(activity,MainActivity::class.java))
				activity.finish()
			}else{
				activity.startActivity(Intent(activity,SplashAdActivity::class.java))
				activity.finish()
			}
		}

	}




}
