package qr.barcode.scanner.camerax

import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Size
import app.camera.FinderRects

/**
 * Always crops to the finder's capture rect, ignoring any overlay bound, and does not log
 * clamping.
 */
internal class OnCaptureCropFunction(private val receiver: CameraFragment) : (Bitmap, Int) -> Rect {

    override fun invoke(bitmap: Bitmap, rotationDegrees: Int): Rect {
        // Map the finder's capture rect into the bitmap and clamp it to the bitmap's bounds.
        val rect = FinderRects.mapRect(
            receiver.binding.previewView, receiver.binding.finderView.captureRect,
            Size(bitmap.width, bitmap.height), rotationDegrees
        )
        return FinderRects.clampRect(rect, bitmap.width, bitmap.height)
    }
}
