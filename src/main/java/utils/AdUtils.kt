/*
 * Loads one express ad through the TTAdNative client, renders the first ad it returns, and after a
 * successful render shows that ad in a transparent dialog over the given activity. Control runs in
 * a fixed order: load callback, then render(), then onRenderSuccess, which builds the dialog. The
 * close button appears only after a countdown. A java.util.Timer drives the countdown, and its
 * task posts each tick to the UI thread. The shared companion field timer holds the most recently
 * started timer, and each dialog keeps its own reference to its timer.
 */
package utils

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.boniu.ad.TTAdManagerHolder
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.welvobex.manypaper.R

import java.util.Timer
import java.util.TimerTask

class AdUtils {

	companion object{
		private var mTTAdNative: TTAdNative? = null
		var timer: Timer?=null
		fun loadBULandImageAd(activity: Activity) {
			try {
				// If creating the ad client throws a RuntimeException, the method returns and no
				// ad is requested.
				mTTAdNative = TTAdManagerHolder.get().createAdNative(activity)
			}catch (e:RuntimeException){
				return
			}

			val adSlot = AdSlot.Builder()
				.setCodeId("945657631")
				.setSupportDeepLink(true)
				.setExpressViewAcceptedSize(300F, 200F)
				.build()

			mTTAdNative?.loadNativeExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
				override fun onError(code: Int, message: String?) {
					Log.e("AdUtils",message)
				}

				override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
					// A null or empty result ends quietly; only ads[0] is shown, even when several
					// ads come back.
					if (ads == null||ads.size==0) {
						return
					}
					val ttExpressAd=ads[0]
					ttExpressAd.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
						override fun onAdClicked(view: View?, type: Int) {
							Log.e("AdUtils","123")
						}

						override fun onAdShow(view: View?, type: Int) {
						}

						override fun onRenderFail(view: View?, msg: String?, code: Int) {
							Log.e("AdUtils",msg)
						}

						override fun onRenderSuccess(view: View?, width: Float, height: Float) {
							// The render callback can arrive after the activity has closed, so the
							// dialog is skipped in that case.
							if (activity.isFinishing||activity.isDestroyed) return
							val finalDialogView = activity.layoutInflater.inflate(R.layout.dialog_ad,null,false)
							val finalDialog = AlertDialog.Builder(activity, R.style.DialogTheme_Transparent)
								.setView(finalDialogView)
								.show()
							// With cancelling turned off, the back key cannot dismiss the dialog;
							// only btn_close can, once the countdown has made it visible.
							finalDialog.setCancelable(false)
							val layout=finalDialogView.findViewById<FrameLayout>(R.id.container)
							layout.addView(view)

							val btnClose=finalDialog.findViewById<TextView>(R.id.btn_close)
							btnClose?.setOnClickListener(object : View.OnClickListener {
								override fun onClick(v: View?) {
									finalDialog.dismiss()
								}
							})

							// countdown before the close button is shown
							timer=Timer()
							// Each dialog stops its own timer, even after a later ad has replaced timer.
							val dialogTimer=timer
							// The timer is scheduled with no delay and a 1000 ms period. Ticks at
							// 0, 1 and 2 seconds show 3, 2 and 1. The tick at 3 seconds hides
							// tv_time, shows btn_close and cancels the timer.
							val timerTask=object : TimerTask(){
								var sec=3
								override fun run() {
									activity.runOnUiThread {
										if (sec>0) {
											finalDialogView.findViewById<TextView>(R.id.tv_time).text = "$sec"
											sec--
										}else{
											finalDialogView.findViewById<TextView>(R.id.tv_time).visibility = View.GONE
											finalDialogView.findViewById<TextView>(R.id.btn_close).visibility = View.VISIBLE
											dialogTimer?.cancel()
											// The shared field is cleared only while it still
											// points at this dialog's timer, so a newer ad's timer
											// stays referenced.
											if (timer==dialogTimer) timer=null
										}
									}
								}
							}

							timer?.schedule(timerTask,0,1000)

						}
					})
					// Rendering leads to either onRenderSuccess or onRenderFail on the listener
					// set above.
					ttExpressAd.render()
				}
			})
		}



	}

}
