package qr.barcode.scanner.extension

import all.qrcodescanner.barcode.qrcode.scanner.R
import androidx.fragment.app.Fragment
import kotlinx.coroutines.delay
import qr.barcode.scanner.data.category.CategoryData

/** Waits [millis], then gives the scan-tip guide's subtitle: how to scan the current category. */
suspend fun Fragment.scanTipAfter(millis: Long): String {
    delay(millis)
    return getString(R.string.scan_tip, CategoryData.current.key)
}
