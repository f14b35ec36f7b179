/*
 * Saves a bitmap as a cached JPEG, exposes it through a FileProvider content URI and opens
 * CropImageActivity on it; any failure hands the original bitmap straight to resultHandler.
 */
package qr.barcode.scanner.image

import android.content.Intent
import android.graphics.Bitmap
import androidx.core.content.FileProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.camera.Analytics
import app.camera.BitmapData
import app.camera.Logger
import java.io.File
import java.io.FileOutputStream

suspend fun ImageProcessManager.cropRecognize(bitmap: Bitmap) {
    try {
        Analytics.logEvent("scan_from_bitmap")
        val context = host.requireContext()
        val imagesDir = File(context.cacheDir, "images").apply {
            if (!exists()) mkdirs()
        }
        // The fixed name means each call overwrites the previous temporary image.
        val tempFile = File(imagesDir, "temp_image_crop.jpg")
        FileOutputStream(tempFile).use { out ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
        }
        // The authority must match a declared provider whose paths cover the images cache folder,
        // or getUriForFile throws into the catch block.
        val tempUri = FileProvider.getUriForFile(
            context,
            "all.qrcodescanner.barcode.qrcode.scanner.fileprovider",
            tempFile
        )
        val intent = Intent(context, CropImageActivity::class.java).apply {
            putExtra("extra_image_uri", tempUri.toString())
        }
        resultLauncher.launch(intent)
    } catch (ex: Exception) {
        FirebaseCrashlytics.getInstance().recordException(ex)
        Logger.log("Failed to process bitmap", ex)
        startLoadingAnimation.invoke()
        resultHandler.invoke(BitmapData(bitmap, false))
    }
}
