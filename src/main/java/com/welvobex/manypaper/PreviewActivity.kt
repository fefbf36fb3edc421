/*
 * Shows a lined-paper PDF bundled in the app's assets and lets the user cycle its colors, print it
 * or share it. The asset name is always built as fileName + "_" + colors[currentColor] + ".pdf",
 * so loading, recoloring, printing and export all read the same file. Printing and export run only
 * for VIP users or the free papers; otherwise they open BuyVipActivity. For both, the asset is
 * first copied into cacheDir by getFileFromAssets, and that copy goes to MyPrintAdapter or to a
 * FileProvider share. A sticky account-refresh event updates the print button when VIP status
 * changes.
 */
package com.welvobex.manypaper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.print.PrintAttributes
import android.print.PrintManager
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.Toast

import androidx.core.content.FileProvider

import com.github.barteksc.pdfviewer.PDFView
import com.welvobex.manypaper.event.RefreshAccountInfoEvent
import com.welvobex.manypaper.login.UserManager
import com.welvobex.manypaper.view.NavigationBar

import java.io.File
import java.io.FileOutputStream

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import utils.MyPrintAdapter

class PreviewActivity:BaseActivity() {
    var pdfView: PDFView? = null
    var cachePath = ""
    var paperName = ""
    var fileName = ""
    /**
     * Index into colors; onTintColor wraps it, so it stays within 0 until colors.size - 1.
     */
    var currentColor = 0
    /**
     * True only for the two file names tested in onCreate; together with UserManager.isVip it
     * decides whether print and export run.
     */
    var isFree = false
    var colors = arrayListOf<String>()
    var isOrientation = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview)
        // Registered once the layout is set, so a sticky RefreshAccountInfoEvent posted earlier
        // is delivered to this instance and finds the print button.
        EventBus.getDefault().register(this)
        // Missing extras fall back to defaults, and the default file name is one of the free ones,
        // so an intent with no extras opens a free paper.
        paperName = intent.getStringExtra("paper_name") ?: "A4 横线纸"
        fileName = intent.getStringExtra("paper_file") ?: "A4_line"
        isFree = fileName == "A4_line" || fileName == "A4_ruled"
        // With every extra missing, the first asset loaded is "A4_line_black.pdf".
        colors = intent.getStringArrayListExtra("paper_colors") ?: arrayListOf<String>("black")
        isOrientation = intent.getBooleanExtra("isOrientation", false)

        pdfView = findViewById<PDFView>(R.id.pdfView)
        loadPdf()

        val navBar = findViewById<NavigationBar>(R.id.nav_bar)
        navBar.tvBarTitle.text = paperName

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cachePath = "${applicationInfo.dataDir}/files/"
        } else {
            cachePath = filesDir.path + packageName + "/files/"
        }

        val rbtn_tint = findViewById<RadioButton>(R.id.rbtn_tint)
        // With a single color there is nothing to cycle through, so the tint button is hidden.
        rbtn_tint.visibility = if (colors.size <= 1) View.GONE else View.VISIBLE

        findViewById<RadioButton>(R.id.rbtn_tint).setOnClickListener {
            onTintColor()
        }

        findViewById<RadioButton>(R.id.rbtn_pdf).setOnClickListener {
            onExportPdf()
        }

        findViewById<Button>(R.id.btn_print).setOnClickListener {
            onPrintPdf()
        }

        // Clears the print button's compound drawables when access is already granted; the event
        // handler repeats this check for later changes.
        if (UserManager.isVip || isFree) {
            findViewById<Button>(R.id.btn_print).setCompoundDrawables(null, null, null, null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        pdfView?.recycle()
    }

    private fun loadPdf() {
        // A page that fails to render shows a toast and does not throw.
        pdfView?.fromAsset("$fileName"+"_"+colors.get(currentColor)+".pdf")
            ?.onPageError { page: Int, t: Throwable? ->
                Toast.makeText(this@PreviewActivity, "当前纸张不可用，请联系客服", Toast.LENGTH_SHORT).show()
            }
            ?.enableSwipe(true) // allows to block changing pages using swipe
            ?.swipeHorizontal(false)
            ?.enableDoubletap(true)
            ?.load()
    }

    private fun onPrintPdf() {
        // This is the same gate onExportPdf uses: a user who is neither VIP nor on a free paper is
        // sent to purchase.
        if (!UserManager.isVip && !isFree) {
            gotoBuyVipActivity()
            return
        }

        // The print adapter is given the path of a real file copied out of the assets, not the
        // asset name. A missing asset is reported, as a page error is.
        val printPath = try {
            // The copy is made again on every print and overwrites the previous one in cacheDir.
            getFileFromAssets(this, "$fileName"+"_"+colors.get(currentColor)+".pdf").absolutePath
        } catch (e: Exception) {
            Toast.makeText(this@PreviewActivity, "当前纸张不可用，请联系客服", Toast.LENGTH_SHORT).show()
            return
        }
        val printManager = getSystemService(Context.PRINT_SERVICE) as PrintManager
        val printAttributesBuilder = PrintAttributes.Builder()
        printAttributesBuilder.setColorMode(PrintAttributes.COLOR_MODE_COLOR)
        // isOrientation chooses landscape A4; otherwise portrait A4 is requested.
        if (isOrientation) {
            printAttributesBuilder.setMediaSize(PrintAttributes.MediaSize.ISO_A4.asLandscape())
        } else {
            printAttributesBuilder.setMediaSize(PrintAttributes.MediaSize.ISO_A4.asPortrait())
        }
        // The print job starts only while the activity is not finishing.
        if (!isFinishing) {
            printManager.print("打印", MyPrintAdapter(this, printPath), printAttributesBuilder.build())
        }
    }

    private fun onExportPdf() {
        if (!UserManager.isVip && !isFree) {
            gotoBuyVipActivity()
            return
        }

        try {
            val filePath = getFileFromAssets(this, "$fileName"+"_"+colors.get(currentColor)+".pdf").absolutePath
            val file = File(filePath)
            // The content URI, together with FLAG_GRANT_READ_URI_PERMISSION, lets the receiving
            // app read the cached copy.
            val fileUri = FileProvider.getUriForFile(
                    this,
                    this.packageName + ".fileprovider", file)
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.addCategory(Intent.CATEGORY_DEFAULT)
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
            shareIntent.type = "application/pdf"
            // Request code 9001 is the one onActivityResult checks for.
            startActivityForResult(Intent.createChooser(shareIntent, "分享"), 9001)
        } catch (e: Exception) {
            Toast.makeText(this@PreviewActivity, "打开分享失败，请联系客服", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a RESULT_OK from the share chooser shows a toast; other request codes go to the
        // superclass.
        if (requestCode == 9001) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(this@PreviewActivity, "分享成功", Toast.LENGTH_SHORT).show()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun gotoBuyVipActivity() {
        startActivity(Intent(this, BuyVipActivity::class.java))
    }

    private fun onTintColor() {
        // With colors [black, blue, red], currentColor steps 0 → 1 → 2 → 0.
        currentColor = if (currentColor + 1 < colors.size) (currentColor + 1) else 0
        pdfView?.fromAsset("$fileName"+"_"+colors.get(currentColor)+".pdf")
            ?.enableSwipe(true) // allows to block changing pages using swipe
            ?.swipeHorizontal(false)
            ?.enableDoubletap(true)
            ?.load()
    }

    /**
     * The fileName parameter shadows the property. If the asset does not exist, open throws, and
     * both callers catch that and show a toast.
     */
    fun getFileFromAssets(context: Context, fileName: String): File {
        val outFile = File(context.cacheDir, fileName)

        FileOutputStream(outFile).use { output ->
            context.assets.open(fileName).use { input ->
                input.copyTo(output)
            }
        }

        return outFile
    }

    /**
     * Because the subscription is sticky, the most recent event is delivered as soon as register
     * runs in onCreate.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onRefreshAccountInfoEvent(event: RefreshAccountInfoEvent) {
        // Events that do not flag a VIP change are ignored.
        if (event.vipStatusChanged) {
            runOnUiThread {
                if (UserManager.isVip || isFree) {
                    findViewById<Button>(R.id.btn_print).setCompoundDrawables(null, null, null, null)
                }
            }
        }
    }
}
