/*
 * Hands an existing PDF to the print framework. onLayout reports a document named after the file.
 * onWrite then copies the file's bytes unchanged into the destination descriptor.
 */
package utils

import android.content.Context
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Prints the PDF file at path as it is.
 */
class MyPrintAdapter(val context: Context, val path: String) : PrintDocumentAdapter() {

    override fun onLayout(
        oldAttributes: PrintAttributes?,
        newAttributes: PrintAttributes?,
        cancellationSignal: CancellationSignal?,
        callback: LayoutResultCallback,
        extras: Bundle?
    ) {
        // A cancelled layout is reported only through onLayoutCancelled.
        if (cancellationSignal?.isCanceled == true) {
            callback.onLayoutCancelled()
            return
        }
        // No page count is set, so the framework treats it as unknown.
        val info = PrintDocumentInfo.Builder(File(path).name)
            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
            .build()
        // true marks the content as changed, so the framework asks for a write after every layout.
        callback.onLayoutFinished(info, true)
    }

    override fun onWrite(
        pages: Array<out PageRange>?,
        destination: ParcelFileDescriptor,
        cancellationSignal: CancellationSignal?,
        callback: WriteResultCallback
    ) {
        try {
            // The whole file is written whatever page ranges were requested, which is why
            // ALL_PAGES is reported.
            File(path).inputStream().use { input ->
                FileOutputStream(destination.fileDescriptor).use { input.copyTo(it) }
            }
            callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
        } catch (e: IOException) {
            // A missing or unreadable file raises an IOException, such as FileNotFoundException,
            // and is reported as a failed write.
            callback.onWriteFailed(e.message)
        }
    }
}
