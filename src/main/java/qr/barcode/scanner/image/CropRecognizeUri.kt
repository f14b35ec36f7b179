/*
 * Decodes the image at a URI off the main thread and runs it through processor, with success and
 * failure handled by listeners on the main thread; errors before then fall back to passing the URI
 * on.
 */
package qr.barcode.scanner.image

import android.net.Uri
import com.google.android.gms.tasks.TaskExecutors
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.camera.Logger
import app.camera.UriData
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import qr.barcode.scanner.extension.decodeBitmap

suspend fun ImageProcessManager.cropRecognize(sourceUri: Uri) {
    try {
        val bitmap = withContext(Dispatchers.IO) { sourceUri.decodeBitmap() }
        val task = processor.process(bitmap)
        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, CropResultHandler(this, bitmap, sourceUri))
        task.addOnFailureListener(TaskExecutors.MAIN_THREAD, CropFailureHandler(this, bitmap, sourceUri))
    } catch (ex: CancellationException) {
        // A cancelled host is no failure: the work stops with it.
        throw ex
    } catch (ex: Exception) {
        FirebaseCrashlytics.getInstance().recordException(ex)
        Logger.log("Failed to process uri", ex)
        startLoadingAnimation.invoke()
        resultHandler.invoke(UriData(sourceUri))
    }
}
