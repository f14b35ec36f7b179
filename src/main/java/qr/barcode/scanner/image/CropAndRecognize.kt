/*
 * Routes a picked image straight to recognition or through CropImageActivity, recognizing it
 * uncropped if the crop screen fails to launch.
 */
package qr.barcode.scanner.image

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.camera.Analytics
import app.camera.BitmapData
import app.camera.Logger
import app.camera.getBitmapSize
import app.camera.prepareBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ImageProcessManager.cropAndRecognize(bitmap: Bitmap, sourceUri: Uri) {
    // Width over height: 3000x1000 gives 3.0 and is cropped, while 1000x800 gives 1.25 and stays
    // direct.
    val ratio = bitmap.width / bitmap.height.toFloat()
    // Oversized images or extreme aspect ratios go through the crop screen first
    val isWrongSize = bitmap.getBitmapSize() > 5120 || ratio > 2f || ratio < 0.5f
    bitmap.getBitmapSize()
    if (!isWrongSize) {
        startLoadingAnimation.invoke()
        // The loading animation starts first, then prepareBitmap runs on the IO dispatcher so the
        // caller's thread is not blocked.
        val result = withContext(Dispatchers.IO) { prepareBitmap(bitmap) }
        resultHandler.invoke(BitmapData(result, false))
        return
    }
    try {
        Analytics.logEvent("anyscan_gallery_crop")
        Analytics.logEvent("scan_from_pic_large")
        val intent = Intent(host.requireContext(), CropImageActivity::class.java).apply {
            putExtra("extra_image_uri", sourceUri.toString())
        }
        resultLauncher.launch(intent)
    } catch (ex: Exception) {
        // Any exception while building or launching the intent lands here and is recorded before
        // the fallback.
        FirebaseCrashlytics.getInstance().recordException(ex)
        Logger.log("crop image failed", ex)
        startLoadingAnimation.invoke()
        val result = withContext(Dispatchers.IO) { prepareBitmap(bitmap) }
        resultHandler.invoke(BitmapData(result, false))
    }
}
