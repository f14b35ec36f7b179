/*
 * Computes the bitmap region for a capture by mapping the overlay bound or the finder rect into
 * bitmap coordinates and clamping it to the bitmap's size. Each computation is logged to
 * Crashlytics.
 */
package qr.barcode.scanner.camerax

import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Size
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.camera.DebugLog
import app.camera.FinderRects

internal class OnCaptureRectFunction(private val receiver: CameraFragment) : (Bitmap, Int) -> Rect {

    override fun invoke(bitmap: Bitmap, rotationDegrees: Int): Rect {
        // Prefer the overlay's current bound; fall back to the finder's capture rect when there is none.
        val currentBound = receiver.binding.boundsView.currentBound
        val rawRect = if (currentBound == null) {
            FinderRects.mapRect(
                receiver.binding.previewView, receiver.binding.finderView.captureRect,
                Size(bitmap.width, bitmap.height), rotationDegrees
            )
        } else {
            // The current bound is mapped without rotation.
            FinderRects.mapRect(receiver.binding.previewView, currentBound, Size(bitmap.width, bitmap.height), 0)
        }

        // The comparison with rawRect below detects a mapped rect that fell outside the bitmap.
        val rect = FinderRects.clampRect(rawRect, bitmap.width, bitmap.height)

        "computeFinderRect ${bitmap.width}x${bitmap.height} ${currentBound ?: receiver.binding.finderView.captureRect} -> $rect, ${rotationDegrees} degree"
            .also(FirebaseCrashlytics.getInstance()::log)

        // When clamping changed the rect, it is reported as a warning and as a non-fatal
        // Crashlytics exception, and the clamped rect is still returned.
        if (rawRect != rect) {
            val message = "invalid $rawRect -> $rect"
            DebugLog.warn(message)
            FirebaseCrashlytics.getInstance().recordException(Exception(message))
        }

        return rect
    }
}
