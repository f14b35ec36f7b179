/*
 * Gives the camera screen two bitmap sources: the preview's current frame, and the image behind a
 * Uri, read through loadBitmapFromUri.
 */
package qr.barcode.scanner.extension

import android.graphics.Bitmap
import android.net.Uri
import qr.barcode.scanner.camerax.CameraFragment

/** The picture the camera preview shows now; null before it shows one. */
fun CameraFragment.captureBitmap(): Bitmap? = binding.previewView.bitmap

suspend fun Uri.decodeBitmap(): Bitmap = loadBitmapFromUri(this)
