/*
 * Stores a recognition result and its image under the same timestamp.
 */
package qr.barcode.scanner.camerax.anyscan

import android.graphics.Bitmap
import app.camera.RecognizeResult
import app.camera.RepositoryProvider
import qr.barcode.scanner.extension.imageFile
import qr.barcode.scanner.extension.saveBitmapToFile

internal suspend fun saveRecognizeResult(
    recognizeResult: RecognizeResult,
    recognizeTime: Long,
    bitmap: Bitmap?
) {
    // The result is stored as its `toString()` text.
    RepositoryProvider.getRepository().saveRecognition(recognizeResult.toString(), recognizeTime)
    // Without a bitmap, only the text record is written.
    if (bitmap != null) {
        saveBitmapToFile(bitmap, recognizeTime.imageFile())
    }
}
