// Stand-in for CameraX's use cases (camera-core is not served): a use case keeps its options and,
// while bound to the stand-in camera (app/camera/CameraX.kt), the stream it is given.
package androidx.camera.core

import android.graphics.Bitmap
import app.camera.AttachedStream
import app.camera.ImmutableOptions
import app.camera.StandInDevice
import app.camera.StreamInfo

abstract class UseCase(@JvmField val options: ImmutableOptions) {
    private var attached: AttachedStream? = null

    /** The attached stream; null while the use case is not bound. */
    val attachedStreamSpec: AttachedStream? get() = attached

    internal open fun attach(stream: StreamInfo?) {
        attached = stream?.let { AttachedStream(it) }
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

    override fun attach(stream: StreamInfo?) {
        super.attach(stream)
        showFrame()
    }

    private fun showFrame() {
        val stream = attachedStreamSpec?.spec as StreamInfo? ?: return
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
