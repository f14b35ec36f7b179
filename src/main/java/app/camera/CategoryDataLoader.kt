/*
 * Builds the chat category, keyed "chat" and titled from a localized string resource, anew on each
 * call.
 */
package app.camera

import all.qrcodescanner.barcode.qrcode.scanner.R
import android.content.Context
import qr.barcode.scanner.data.category.CategoryData

/** The AI chat category, which the camera screen puts among the scan categories. */
object CategoryDataLoader {
    @JvmStatic
    fun load(context: Context) = CategoryData("chat", "", context.getString(R.string.category_chat))
}
