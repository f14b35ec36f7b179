// Stand-in for CameraX's use cases (camera-core is not served): a use case keeps its options and,
// while bound to the stand-in camera (app/camera/CameraX.kt), the stream it is given. A still capture
// takes its picture from the stand-in device; no frames reach the analysis.
package androidx.camera.core

import android.graphics.Bitmap
import androidx.camera.core.impl.StreamSpec
import app.camera.AnalysisConfig
import app.camera.ImmutableOptions
import app.camera.StandInDevice
import java.util.concurrent.Executor

abstract class UseCase(@JvmField val options: ImmutableOptions) {
    /** The attached stream; null while the use case is not bound. */
    var attachedStreamSpec: StreamSpec? = null
        private set

    internal open fun attach(stream: StreamSpec?) {
        attachedStreamSpec = stream
    }
}

/** The preview stream, shown by the surface provider it is given. */
class Preview(options: ImmutableOptions) : UseCase(options) {
    /** Receives the camera's frames. */
    fun interface SurfaceProvider {
        fun onSurfaceRequested(frame: Bitmap)
    }

    private var surfaceProvider: SurfaceProvider? = null

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        surfaceProvider = provider
        showFrame()
    }

    override fun attach(stream: StreamSpec?) {
        super.attach(stream)
        showFrame()
    }

    private fun showFrame() {
        val stream = attachedStreamSpec ?: return
        val frame = StandInDevice.picture(stream.resolution) ?: return
        surfaceProvider?.onSurfaceRequested(frame)
    }
}

/** A captured or analyzed image; the stand-in's pictures come upright. */
class ImageProxy(private val bitmap: Bitmap) {
    class ImageInfo(val rotationDegrees: Int)

    val imageInfo = ImageInfo(0)

    fun toBitmap(): Bitmap = bitmap

    fun close() {}
}

class ImageCaptureException(message: String, cause: Throwable? = null) : Exception(message, cause)

class ImageCapture(options: ImmutableOptions) : UseCase(options) {
    abstract class OnImageCapturedCallback {
        open fun onCaptureSuccess(image: ImageProxy) {
            image.close()
        }

        open fun onError(exception: ImageCaptureException) {}
    }

    /** Takes a picture at the bound stream's size and hands it to the callback on the executor. */
    fun takePicture(executor: Executor, callback: OnImageCapturedCallback) {
        val stream = attachedStreamSpec
        executor.execute {
            val picture = stream?.let { StandInDevice.picture(it.resolution) }
            when {
                picture != null -> callback.onCaptureSuccess(ImageProxy(picture))
                stream == null -> callback.onError(ImageCaptureException("Not bound to a valid Camera"))
                else -> callback.onError(ImageCaptureException("Cannot read " + System.getProperty(StandInDevice.IMAGE_PROPERTY)))
            }
        }
    }
}

/** The analysis use case. No frames reach it from the stand-in device. */
class ImageAnalysis(config: AnalysisConfig) : UseCase(config.options) {
    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    class AnalyzerHolder {
        @JvmField
        val lock = Any()
        @JvmField
        var analyzer: Analyzer? = null
        @JvmField
        var executor: Executor? = null
    }

    @JvmField
    val analyzerLock = Any()
    @JvmField
    val analyzerHolder = AnalyzerHolder()
    @JvmField
    var analyzer: Analyzer? = null
    var isActive = false
        private set

    fun notifyActive() {
        isActive = true
    }
}
