package qr.barcode.scanner.camerax.anyscan

import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.camera.BitmapData
import app.camera.CameraController
import app.camera.RecognizeData
import kotlinx.coroutines.launch
import qr.barcode.scanner.camerax.CameraFragment

/** Hands the camera screen's pictures to its RecognitionViewModel; a forced (demo) request gets the demo result. */
class RecognitionHandler(private val fragment: CameraFragment, private val cameraManager: CameraController) {
    @JvmField
    val viewModel: Lazy<RecognitionViewModel> = fragment.viewModels()

    /** Whether the request on its way is the demo scan, which is neither counted nor paid for. */
    var isDemo = false
        private set

    fun handle(request: RecognizeData) {
        isDemo = request is BitmapData && request.isCapture
        fragment.lifecycleScope.launch { viewModel.value.recognize(request, cameraManager) }
    }
}
