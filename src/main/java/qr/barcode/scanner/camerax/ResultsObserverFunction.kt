package qr.barcode.scanner.camerax

import app.camera.PreviewUpdater
import app.camera.UpdateAction

internal class ResultsObserverFunction(private val receiver: CameraFragment) : (List<*>, Boolean) -> Unit {
    /**
     * Each call posts to the preview layout an update that shows these codes, fading the preview in
     * when animate is set.
     */
    override operator fun invoke(codes: List<*>, animate: Boolean) {
        val updater = PreviewUpdater(receiver, codes, animate)
        receiver.binding.previewLayout.post(UpdateAction(7, updater, receiver))
    }
}
