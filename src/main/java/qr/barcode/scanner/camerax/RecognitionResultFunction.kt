package qr.barcode.scanner.camerax

import app.camera.ScanResult
import qr.barcode.scanner.camerax.anyscan.RecognitionHandler

/**
 * Forwards each ScanResult unchanged to the handler given at construction.
 */
internal class RecognitionResultFunction(private val receiver: RecognitionHandler) : (ScanResult) -> Unit {

    override operator fun invoke(result: ScanResult) {
        receiver.handle(result)
    }
}
