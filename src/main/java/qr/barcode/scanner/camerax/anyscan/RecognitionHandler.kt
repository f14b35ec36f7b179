package qr.barcode.scanner.camerax.anyscan

import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.camera.CameraController
import app.camera.ScanResult
import kotlinx.coroutines.launch
import qr.barcode.scanner.camerax.CameraFragment

/** Hands the camera screen's pictures to its RecognitionViewModel; a forced (demo) request gets the demo result. */
class RecognitionHandler(private val fragment: CameraFragment, private val cameraManager: CameraController) {
    @JvmField
    val viewModel: Lazy<RecognitionViewModel> = fragment.viewModels()

    fun handle(request: ScanResult) {
        fragment.lifecycleScope.launch { viewModel.value.recognize(request, cameraManager) }
    }
}
