package qr.barcode.scanner.camerax

import app.camera.RecognizeData
import qr.barcode.scanner.camerax.anyscan.RecognitionHandler

/**
 * Forwards each RecognizeData unchanged to the handler given at construction.
 */
internal class RecognitionResultFunction(private val receiver: RecognitionHandler) : (RecognizeData) -> Unit {

    override operator fun invoke(result: RecognizeData) {
        receiver.handle(result)
    }
}
