/*
 * Sends a captured bitmap to the recognition handler as a forced scan, or hides the preview when
 * capture returns null.
 */
package qr.barcode.scanner.camerax

import app.camera.ScanRequest
import qr.barcode.scanner.extension.captureBitmap

internal suspend fun CameraFragment.runDemoScan() {
    val request = captureBitmap()?.let { ScanRequest(bitmap = it, isForced = true) } ?: run {
        hidePreview()
        return
    }
    recognitionHandler.handle(request)
}
