/*
 * Hosts the two-tab home screen and puts a privacy consent dialog in front of first use. onCreate
 * starts the consent flow and then binds a two-page pager of PaperFragment and PersonFragment to a
 * radio group that picks the page. Consent is recorded as the presence of the "privacy"
 * preference. Agreeing stores it, asks for storage and phone-state permissions on Android M and
 * above if any is missing, and moves on to showHomeAd. Declining opens showConfirm, which either
 * returns to the consent dialog or ends the process. showHomeAd loads an ad at most once per local
 * day and stamps the open time.
 */
package com.welvobex.manypaper

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.preference.PreferenceManager
import com.welvobex.manypaper.person.PersonFragment
import com.welvobex.manypaper.view.NoScrollViewPager
import com.telvovan.lib.tracker.lifecycle.ITrackerIgnore
import java.util.ArrayList
import java.util.TimeZone
import utils.AdUtils
import utils.UpdateVersionUtils

class MainActivity : BaseActivity(), ITrackerIgnore {

    /**
     * Both fragments are created together with the activity and handed out by the adapter.
     * FragmentPagerAdapter may instead reuse fragments it restored from supportFragmentManager.
     */
    val paperFragment: PaperFragment = PaperFragment()
    val personFragment = PersonFragment()
    val viewPagerAdapter = object : FragmentPagerAdapter(supportFragmentManager) {
        override fun getItem(i: Int): Fragment {
            // Page 0 is the paper tab, and every other index, here only 1, yields the person
            // fragment.
            return if (i == 0) paperFragment else personFragment
        }

        override fun getCount(): Int {
            return 2
        }
    }

    /**
     * Checks the radio button that matches page i. Any i outside 0..1 leaves both buttons
     * unchecked.
     */
    private fun switchFragment(i: Int) {
        this.findViewById<RadioButton>(R.id.rbtn_paper).isChecked = i == 0
        this.findViewById<RadioButton>(R.id.rbtn_other).isChecked = i == 1
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Shown over the content before the pager is set up. If consent was stored earlier,
        // showHomeAd runs at once instead.
        showDialog()

        val viewPager = findViewById<NoScrollViewPager>(R.id.vp_fragment_container)
        viewPager.adapter = viewPagerAdapter
        // Called before the listener below is attached, so this initial check does not move the
        // pager.
        switchFragment(0)
        // Any checked id other than rbtn_paper, including -1 when the group is cleared, selects
        // page 1.
        findViewById<RadioGroup>(R.id.rg_TabButtonGroup).setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == findViewById<RadioButton>(R.id.rbtn_paper).id) {
                this.findViewById<NoScrollViewPager>(R.id.vp_fragment_container).setCurrentItem(0)
            } else {
                this.findViewById<NoScrollViewPager>(R.id.vp_fragment_container).setCurrentItem(1)
            }
        }
    }

    private fun showHomeAd() {
        // Returning here also skips saving the open time below.
        if (UpdateVersionUtils.hideFeature) {
            return
        }
        val lastSaveTime = PreferenceManager.getDefaultSharedPreferences(this).getLong(
            "bn_last_open_time", 0
        )
        val currentTime = System.currentTimeMillis()
        val timesOneDay = 24 * 60 * 60 * 1000L
        // Show the ad only on the first open of the day
        if (lastSaveTime < (currentTime + TimeZone.getDefault().rawOffset) / timesOneDay * timesOneDay - TimeZone.getDefault().rawOffset) {
            AdUtils.loadBULandImageAd(this@MainActivity)
        }
        // Stored on every call that passes the hideFeature check, whether or not the ad loaded, so
        // later opens on the same day skip it.
        PreferenceManager.getDefaultSharedPreferences(this)
            .edit()
            .putLong("bn_last_open_time", currentTime)
            .apply()
    }

    /**
     * Requests all three permissions under request code 99, even ones already granted. Below
     * Android M it does nothing because those permissions are granted at install.
     */
    private fun makeRequest() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE
                ),
                99
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        println("requestCode:$requestCode")
        // Only code 99, as sent by makeRequest, is matched, and any other code returns without
        // handling.
        when (requestCode) {
            99 -> {
                if (!grantResults.isEmpty()) {
                    val READ_PHONE_STATEAccepted = grantResults[0]
                }
                return
            }
        }
    }

    /**
     * Second step after declining consent. setCancelable(false) leaves only the two buttons to
     * close it. Cancel returns to the consent dialog through showDialog. Done ends the app's
     * process without storing consent, so the consent dialog appears again on the next launch.
     */
    fun showConfirm() {
        val rootLayout = layoutInflater.inflate(R.layout.dialog_confirm, null)
        val cancelBtn: Button = rootLayout.findViewById(R.id.cancelBtn)
        val doneBtn: Button = rootLayout.findViewById(R.id.doneBtn)
        val dlg = AlertDialog.Builder(this).setView(rootLayout).show()
        dlg.setCancelable(false)
        cancelBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                dlg.dismiss()
                showDialog()
            }
        })
        doneBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                Process.killProcess(Process.myPid())
            }
        })
    }

    /**
     * Shows the consent dialog only while the "privacy" key is absent, and its stored value is
     * never checked. When the key exists, it goes straight to showHomeAd.
     */
    fun showDialog() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val isPrivacyAgree = preferences.contains("privacy")
        if (!isPrivacyAgree) {
            val rootLayout = layoutInflater.inflate(R.layout.dialog_privacy, null)
            val agreeBtn: Button = rootLayout.findViewById(R.id.agreeBtn)
            val disagreeBtn: Button = rootLayout.findViewById(R.id.disagreeBtn)

            val dlg = AlertDialog.Builder(this)
                .setView(rootLayout)
                .show()
            dlg.setCancelable(false)
            // Looked up on the dialog after show(), when the inflated view is attached. The ?.
            // calls below skip the text setup if the TextView is missing.
            val tvPrivacyTips = dlg.findViewById<TextView>(R.id.tv_privacy_tips)
            val tipStr = this.resources.getString(R.string.privacy_tips)
            val tip1Str = this.resources.getString(R.string.privacy_tips_key1)
            val tip2Str = this.resources.getString(R.string.privacy_tips_key2)
            val tip3Str = this.resources.getString(R.string.privacy_tips_key3)
            val tip4Str = this.resources.getString(R.string.privacy_tips_key4)
            // Each key string must occur inside privacy_tips. Otherwise indexOf returns -1 and
            // setSpan throws on the negative start. Only the first occurrence of each key gets
            // styled.
            val tip1Index = tipStr.indexOf(tip1Str)
            val tip2Index = tipStr.indexOf(tip2Str)
            val tip3Index = tipStr.indexOf(tip3Str)
            val tip4Index = tipStr.indexOf(tip4Str)
            val spannableString = SpannableString(tipStr)
            // Keys 3 and 4 are shown in bold black without links, while keys 1 and 2 below become
            // links.
            spannableString.setSpan(
                ForegroundColorSpan(Color.BLACK),
                tip3Index, tip3Index + tip3Str.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            spannableString.setSpan(
                ForegroundColorSpan(Color.BLACK),
                tip4Index, tip4Index + tip4Str.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            spannableString.setSpan(
                StyleSpan(Typeface.BOLD),
                tip3Index, tip3Index + tip3Str.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                StyleSpan(Typeface.BOLD),
                tip4Index, tip4Index + tip4Str.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Key 1 opens PrivacyActivity and key 2 opens NetworkActivity. updateDrawState gives
            // both a fixed link colour with no underline.
            spannableString.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val intent = Intent(widget.context, PrivacyActivity::class.java)
                    startActivity(intent)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = Color.parseColor("#157EFB")
                    ds.isUnderlineText = false
                }
            }, tip1Index, tip1Index + tip1Str.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            spannableString.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val intent = Intent(widget.context, NetworkActivity::class.java)
                    startActivity(intent)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = Color.parseColor("#157EFB")
                    ds.isUnderlineText = false
                }
            }, tip2Index, tip2Index + tip2Str.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            //使TextView可点击
            tvPrivacyTips?.highlightColor = Color.TRANSPARENT
            // LinkMovementMethod routes taps to the ClickableSpans. The transparent highlight
            // removes the coloured background drawn behind a link while it is pressed.
            tvPrivacyTips?.movementMethod = LinkMovementMethod.getInstance()
            tvPrivacyTips?.text = spannableString
            // Width is set to 80 percent of the display width, so 1080 px gives 864 px. The
            // attributes are changed after show() and written back so that they take effect.
            var params: WindowManager.LayoutParams? = dlg.window?.attributes
            val display = windowManager.defaultDisplay
            params?.width = (display.width * 0.8).toInt()
            params?.height = WindowManager.LayoutParams.WRAP_CONTENT
            dlg.window?.attributes = params
            dlg.window?.setBackgroundDrawableResource(android.R.color.transparent)

            agreeBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // The preference is saved before anything else, so consent stands even if the
                    // permission prompt is dismissed.
                    val editor = preferences.edit()
                    editor.putString("privacy", "true")
                    editor.apply()
                    // permissionList only decides whether to ask at all, and makeRequest then
                    // requests all three permissions.
                    val permissionList = ArrayList<String>()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val readEn =
                            checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) !=
                                    PackageManager.PERMISSION_GRANTED
                        if (readEn) {
                            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                        }
                        val writeEn =
                            checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                    PackageManager.PERMISSION_GRANTED
                        if (writeEn) {
                            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        }
                        val phoneEn =
                            checkSelfPermission(Manifest.permission.READ_PHONE_STATE) !=
                                    PackageManager.PERMISSION_GRANTED
                        if (phoneEn) {
                            permissionList.add(Manifest.permission.READ_PHONE_STATE)
                        }
                        if (permissionList.size != 0) {
                            makeRequest()
                        }
                    }

                    // The ad check runs right after dismissal, while the permission prompt may
                    // still be open.
                    dlg.dismiss()
                    showHomeAd()
                }
            })

            disagreeBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    dlg.dismiss()
                    showConfirm()
                }
            })
        } else {
            showHomeAd()
        }
    }

    /**
     * Always returns true to ITrackerIgnore callers.
     */
    override fun isIgnored(): Boolean {
        return true
    }

}
