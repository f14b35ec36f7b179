/*
 * Turns a finished still capture into a cropped, upright bitmap. The crop comes from rectOf and
 * the rotation from the image's own metadata. Success and failure are both posted through the
 * executor's scope, so neither handler runs on the capture callback's thread.
 */
package qr.barcode.scanner.camerax.camera

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.core.os.bundleOf
import app.camera.Analytics
import app.camera.CameraActionHandler
import app.camera.CaptureExecutor
import kotlinx.coroutines.launch

/**
 * A still capture's end: the part of the picture [rectOf] gives (all of it when that is empty),
 * turned upright, goes to [onSuccess] on the main thread; an error goes to [onFailure].
 */
class CaptureCallback(
    private val executorScope: CaptureExecutor,
    private val startTime: Long,
    private val onSuccess: CameraActionHandler,
    private val onFailure: CameraActionHandler,
    private val rectOf: (Bitmap, Int) -> Rect
) : ImageCapture.OnImageCapturedCallback() {
    override fun onCaptureSuccess(image: ImageProxy) {
        val result = runCatching {
            val picture = image.toBitmap()
            val rotation = image.imageInfo.rotationDegrees
            val rect = rectOf(picture, rotation).takeUnless { it.isEmpty } ?: Rect(0, 0, picture.width, picture.height)
            val upright = Matrix().apply { postRotate(rotation.toFloat()) }
            // The crop rect is in the unrotated picture's coordinates, and the matrix rotates
            // inside the same createBitmap call. So with rotation 90, a 400×300 crop comes out
            // 300×400.
            Bitmap.createBitmap(picture, rect.left, rect.top, rect.width(), rect.height(), upright, true)
        }
        // The proxy is closed once the bitmap is built, whatever happened, since runCatching keeps
        // any failure. The duration is logged for failed crops too.
        image.close()
        Analytics.logEvent("scan_takephoto_done", bundleOf("duration" to System.currentTimeMillis() - startTime))
        executorScope.scope.launch { result.fold({ onSuccess(it) }, { onFailure(it) }) }
    }

    override fun onError(exception: ImageCaptureException) {
        // Capture errors skip the analytics event and go straight to onFailure.
        executorScope.scope.launch { onFailure(exception) }
    }
}
