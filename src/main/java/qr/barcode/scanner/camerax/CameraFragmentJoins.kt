package qr.barcode.scanner.camerax

import all.qrcodescanner.barcode.qrcode.scanner.R
import android.graphics.Bitmap
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.camera.CameraActionHandler
import app.camera.ClickBinder
import app.camera.RecognizeData
import kotlinx.coroutines.launch
import qr.barcode.scanner.camerax.anyscan.RecognitionHandler

// The camera screen's views and functions under the names its function files and bound references give them.
internal fun CameraFragment.startLoadingAnimation() = ShowPreviewFunction(this)()

internal fun CameraFragment.handleResult(codes: List<*>, animate: Boolean) = ResultsObserverFunction(this)(codes, animate)

internal fun CameraFragment.computeFinderActualRect(bitmap: Bitmap, rotationDegrees: Int) = OnCaptureCropFunction(this)(bitmap, rotationDegrees)

internal fun CameraFragment.computeOdRect(bitmap: Bitmap, rotationDegrees: Int) = OnCaptureRectFunction(this)(bitmap, rotationDegrees)

internal fun RecognitionHandler.recognize(result: Any?) = RecognitionResultFunction(this)(result as RecognizeData)

/** The gallery button while it offers the demo: a tap runs the demo scan and gives the button back to the gallery. */
class DemoTipClickListener(private val fragment: CameraFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.binding.gallery.setImageResource(R.drawable.ic_camera_gallery)
        ClickBinder.bind(fragment.binding.gallery, CameraActionHandler(fragment, 0))
        fragment.showPreview()
        fragment.lifecycleScope.launch { fragment.runDemoScan() }
    }
}
