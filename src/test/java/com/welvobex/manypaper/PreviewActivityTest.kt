/*
 * Tests PreviewActivity: the title, the tinted assets, printing through the platform print
 * manager, the VIP lock, a missing PDF and sharing through the FileProvider. RecordingPrintManager
 * shadows PrintManager.print, so each print call stores its adapter and attributes in a static
 * list instead of reaching a print service. Printing tests clear that list first, because the
 * companion list outlives a single test. openPreview starts from the catalogue, so the preview
 * receives the intent that a real tap builds.
 */
package com.welvobex.manypaper

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintJob
import android.print.PrintManager
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.welvobex.manypaper.view.NavigationBar
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import utils.MyPrintAdapter

/** Records print jobs: Robolectric has no print service. */
@Implements(PrintManager::class)
class RecordingPrintManager {
    @Implementation
    fun print(name: String, adapter: PrintDocumentAdapter, attributes: PrintAttributes?): PrintJob? {
        // attributes!! fails the test if print is called without attributes.
        jobs.add(Pair(adapter, attributes!!))
        return null
    }

    companion object {
        /**
         * This list is shared by every test in the same sandbox, so each printing test clears it
         * before it starts.
         */
        val jobs = ArrayList<Pair<PrintDocumentAdapter, PrintAttributes>>()
    }
}

@Config(shadows = [RecordingPrintManager::class])
class PreviewActivityTest : AppTest() {

    /** Taps a card of the catalogue's first tab and opens the preview it starts. */
    private fun openPreview(section: Int, card: Int): PreviewActivity {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("privacy", "true").commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val rows = main.findViewById<RecyclerView>(R.id.recycler_view)
        val cards = rows.getChildAt(section).findViewById<RecyclerView>(R.id.paperView)
        cards.getChildAt(card).findViewById<ImageView>(R.id.paper_image).performClick()
        val intent = shadowOf(main).nextStartedActivity
        return Robolectric.buildActivity(PreviewActivity::class.java, intent).setup().get()
    }

    /**
     * Lists the non-null compound drawables on the print button; a single drawable marks the paper
     * as locked.
     */
    private fun lock(preview: PreviewActivity) =
        preview.findViewById<Button>(R.id.btn_print).compoundDrawables.filterNotNull()

    /** J8: title, the paper's asset, tint cycling through its colours. */
    @Test
    fun previewShowsPaperAndTintCyclesColours() {
        val preview = openPreview(0, 0)
        assertEquals("A4 横线纸", preview.findViewById<NavigationBar>(R.id.nav_bar).tvBarTitle.text)
        val tint = preview.findViewById<RadioButton>(R.id.rbtn_tint)
        assertEquals(View.VISIBLE, tint.visibility)
        val shown = ArrayList<String>()
        repeat(4) {
            // The asset name is built from fileName and the colour at currentColor. Opening and
            // closing it fails the test if no such asset exists.
            val asset = "${preview.fileName}_${preview.colors[preview.currentColor]}.pdf"
            app.assets.open(asset).close()
            shown.add(asset)
            // Each click advances currentColor, and the fourth pick wraps around: black, blue,
            // red, then black again.
            tint.performClick()
        }
        assertEquals(listOf("A4_line_black.pdf", "A4_line_blue.pdf", "A4_line_red.pdf", "A4_line_black.pdf"), shown)

        // The second card of the same section hides the tint button.
        assertEquals(View.GONE, openPreview(0, 1).findViewById<RadioButton>(R.id.rbtn_tint).visibility)
    }

    /** J9: a free paper prints the asset's PDF through MyPrintAdapter, on A4 portrait. */
    @Test
    fun freePaperPrintsItsPdf() {
        RecordingPrintManager.jobs.clear()
        val preview = openPreview(0, 0)
        assertTrue(lock(preview).isEmpty())
        preview.findViewById<Button>(R.id.btn_print).performClick()
        val (adapter, attributes) = RecordingPrintManager.jobs.single()
        assertTrue(adapter is MyPrintAdapter)
        // A free portrait paper prints on ISO A4 in portrait.
        assertEquals(PrintAttributes.MediaSize.ISO_A4.asPortrait(), attributes.mediaSize)

        var info: PrintDocumentInfo? = null
        // onLayout is called by hand with null old attributes and null extras, in the place of the
        // print framework, before writing.
        adapter.onLayout(null, attributes, CancellationSignal(), object : PrintDocumentAdapter.LayoutResultCallback() {
            override fun onLayoutFinished(i: PrintDocumentInfo, changed: Boolean) {
                info = i
            }
        }, null)
        assertEquals(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT, info!!.contentType)
        val out = File(app.cacheDir, "printed.pdf")
        // The write target is a file in the cache directory. MODE_CREATE with read-write lets the
        // adapter write into a new file.
        val fd = ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_CREATE or ParcelFileDescriptor.MODE_READ_WRITE)
        var written: Array<out PageRange>? = null
        adapter.onWrite(arrayOf(PageRange.ALL_PAGES), fd, CancellationSignal(), object : PrintDocumentAdapter.WriteResultCallback() {
            override fun onWriteFinished(pages: Array<out PageRange>) {
                written = pages
            }
        })
        fd.close()
        assertNotNull(written)
        // The written file must equal the asset byte for byte, so the adapter copies the PDF
        // unchanged.
        assertArrayEquals(app.assets.open("A4_line_black.pdf").use { it.readBytes() }, out.readBytes())
    }

    /** J9: a landscape paper prints on A4 landscape for a VIP; a non-free one sends others to buy. */
    @Test
    fun nonFreePaperNeedsVipAndPrintsLandscape() {
        RecordingPrintManager.jobs.clear()
        val preview = openPreview(1, 0)
        // Card 0 of section 1 is a locked paper.
        assertEquals(1, lock(preview).size)
        preview.findViewById<Button>(R.id.btn_print).performClick()
        // For a non-VIP, both printing and sharing start BuyVipActivity, and no print job is
        // recorded.
        assertEquals(BuyVipActivity::class.java.name, shadowOf(preview).nextStartedActivity.component!!.className)
        preview.findViewById<RadioButton>(R.id.rbtn_pdf).performClick()
        assertEquals(BuyVipActivity::class.java.name, shadowOf(preview).nextStartedActivity.component!!.className)
        assertTrue(RecordingPrintManager.jobs.isEmpty())

        // The static flag is set directly, and the second tap then prints, so the flag is checked
        // on each tap.
        com.welvobex.manypaper.login.UserManager.isVip = true
        preview.findViewById<Button>(R.id.btn_print).performClick()
        // A landscape paper prints on ISO A4 in landscape.
        assertEquals(PrintAttributes.MediaSize.ISO_A4.asLandscape(), RecordingPrintManager.jobs.single().second.mediaSize)
    }

    /** J9: printing a paper whose PDF is missing says so instead of crashing. */
    @Test
    fun missingPaperPdfIsReportedOnPrint() {
        RecordingPrintManager.jobs.clear()
        com.welvobex.manypaper.login.UserManager.isVip = true
        val preview = Robolectric.buildActivity(PreviewActivity::class.java,
            Intent(app, PreviewActivity::class.java).putExtra("paper_file", "A4_missing")).setup().get()
        // The toast record is cleared so the assertion sees only the toast from this click.
        ShadowToast.reset()
        preview.findViewById<Button>(R.id.btn_print).performClick()
        assertEquals("当前纸张不可用，请联系客服", ShadowToast.getTextOfLatestToast())
        assertTrue(RecordingPrintManager.jobs.isEmpty())
    }

    /** J10: the PDF is shared through the FileProvider; an OK result says so. */
    @Test
    fun sharePdfThroughFileProvider() {
        val preview = openPreview(0, 0)
        preview.findViewById<RadioButton>(R.id.rbtn_pdf).performClick()
        // The chooser is started for a result, which is what lets receiveResult hand RESULT_OK
        // back later.
        val chooser = shadowOf(preview).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        assertEquals(9001, chooser.requestCode)
        @Suppress("DEPRECATION")
        val send = chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        @Suppress("DEPRECATION")
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The content URI carries the provider's authority, the papers path and the asset's file
        // name. Reading it back through the resolver must return the asset's bytes.
        assertEquals("content://com.welvobex.manypaper.fileprovider/papers/A4_line_black.pdf", uri.toString())
        assertArrayEquals(app.assets.open("A4_line_black.pdf").use { it.readBytes() },
            app.contentResolver.openInputStream(uri)!!.use { it.readBytes() })
        // No toast exists before the result arrives; only the RESULT_OK result shows the success
        // toast.
        assertNull(ShadowToast.getTextOfLatestToast())
        shadowOf(preview).receiveResult(chooser.intent, Activity.RESULT_OK, null)
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast())
    }
}
