// Stand-in for the pieces of CameraX (camera-core, camera-lifecycle; not served) that the camera
// code names beside androidx/camera, and for the camera device behind them. The device is a back
// camera with a few stream sizes; binding gives each use case its stream, the zoom and torch
// controls change the device's state, focusing completes while the camera is open, and a still
// picture is the image file the system property camera.image names, or a plain grey bitmap when
// none is set.
package app.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Size
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy
import androidx.camera.core.MeteringPoint
import androidx.camera.core.Preview
import androidx.camera.core.UseCase
import androidx.camera.core.ZoomState
import androidx.camera.core.resolutionselector.ResolutionStrategy
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.Executor

// ── Options ─────────────────────────────────────────────────────────────────

class ConfigOption(val id: String)

open class ImmutableOptions(values: Map<ConfigOption, Any?>) {
    protected val values = LinkedHashMap(values)

    /** Throws IllegalArgumentException for an option that is not set. */
    fun retrieve(option: ConfigOption): Any? {
        require(option in values) { "Option does not exist: ${option.id}" }
        return values[option]
    }

    companion object {
        @JvmStatic
        fun copyOf(options: ImmutableOptions) = ImmutableOptions(options.values)
    }
}

class MutableConfig : ImmutableOptions(emptyMap()), ConfigReader {
    fun insert(option: ConfigOption, value: Any?) {
        values[option] = value
    }

    companion object {
        @JvmStatic
        fun create() = MutableConfig()
    }
}

object UseCaseOptions {
    @JvmField
    val RESOLUTION_SELECTOR = ConfigOption("camerax.core.imageOutput.resolutionSelector")

    /** Accepts the analysis formats (1 YUV, 2 RGBA) and back-pressure strategies (0 keep latest, 1 block). */
    @JvmStatic
    fun validate(config: AnalysisConfig) {
        val options = config.options
        require(options.retrieve(AnalysisConfig.OPTION_IMAGE_FORMAT) in setOf(1, 2)) { "Unsupported analysis image format" }
        require(options.retrieve(AnalysisConfig.OPTION_BACKPRESSURE) in setOf(0, 1)) { "Unsupported back-pressure strategy" }
    }
}

object CaptureOptions {
    @JvmField
    val CAPTURE_MODE = ConfigOption("camerax.core.imageCapture.captureMode")
}

class AnalysisConfig(@JvmField val options: ImmutableOptions) {
    companion object {
        @JvmField
        val OPTION_IMAGE_FORMAT = ConfigOption("camerax.core.imageAnalysis.outputImageFormat")
        @JvmField
        val OPTION_BACKPRESSURE = ConfigOption("camerax.core.imageAnalysis.backpressureStrategy")
    }
}

/** The aspect ratio wanted; DEFAULT asks for none. */
enum class AspectRule { DEFAULT }

// ── Use cases ───────────────────────────────────────────────────────────────

/** Builds a use case from its options; kind 2 is a preview's builder, 1 a capture's, 0 an analysis's. */
class UseCaseBuilder(val kind: Int) {
    @JvmField
    val options = MutableConfig()

    fun buildPreview() = Preview(ImmutableOptions.copyOf(options))

    fun buildImageCapture() = ImageCapture(ImmutableOptions.copyOf(options))
}

// ── Provider and bound camera ───────────────────────────────────────────────

interface CameraHandle {
    fun cameraControl(): StandInDevice
}

/** Use cases bound to a camera for an owner's lifecycle. */
class BoundCamera(val owner: LifecycleOwner, val selector: CameraSelector, val useCases: List<UseCase>) :
    CameraHandle, LifecycleEventObserver {
    val useCaseAdapter = CameraUseCaseAdapter(StandInDevice())

    override fun cameraControl() = useCaseAdapter.cameraControl

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> useCaseAdapter.cameraControl.open()
            Lifecycle.Event.ON_STOP -> useCaseAdapter.cameraControl.close()
            Lifecycle.Event.ON_DESTROY -> unbind()
            else -> {}
        }
    }

    internal fun unbind() {
        useCaseAdapter.cameraControl.close()
        useCases.forEach { it.attach(null) }
        owner.lifecycle.removeObserver(this)
    }
}

class CameraUseCaseAdapter(val cameraControl: StandInDevice) {
    val cameraInfo = CameraInfoAdapter(cameraControl)
}

class CameraInfoAdapter(val info: StandInDevice)

// ── The device ──────────────────────────────────────────────────────────────

/** The camera device: zoom and torch state, and the focus requests it was given. */
class StandInDevice {
    private val zoom = ObservableData<ZoomState>()
    private val torch = ObservableData<Int>()
    var isOpen = false
        private set
    val focusRequests = ArrayList<FocusRequest>()

    fun zoomState(): ObservableData<ZoomState> = zoom

    /** 1 on, 0 off. */
    fun torchState(): ObservableData<Int> = torch

    internal fun open() {
        isOpen = true
        if (zoom.currentValue() == null) zoom.setValue(ZoomState(0f))
        torch.setValue(0)
    }

    /** Closing the camera turns the torch off. */
    internal fun close() {
        if (isOpen) torch.setValue(0)
        isOpen = false
    }

    fun enableTorch(on: Boolean): ListenableFuture<Void?> = whenOpen {
        torch.postValue(if (on) 1 else 0)
        null
    }

    fun setLinearZoom(linearZoom: Float): ListenableFuture<Void?> = whenOpen {
        require(linearZoom in 0f..1f) { "Requested linearZoom $linearZoom is not within valid range [0, 1]" }
        zoom.postValue(ZoomState(linearZoom))
        null
    }

    /** Completes with true once the point, a fraction of the preview, is focused. */
    fun startFocusAndMetering(action: FocusRequest): ListenableFuture<Boolean> {
        focusRequests += action
        return whenOpen {
            val point = action.point
            require(point.x in 0f..1f && point.y in 0f..1f) { "The focus point is outside the preview" }
            true
        }
    }

    private fun <T> whenOpen(block: () -> T): ListenableFuture<T> = when {
        !isOpen -> Futures.immediateFailedFuture(IllegalStateException("Camera is not active."))
        else -> try {
            Futures.immediateFuture(block())
        } catch (e: IllegalArgumentException) {
            Futures.immediateFailedFuture(e)
        }
    }

    companion object {
        /** The system property naming the image file a still capture takes. */
        const val IMAGE_PROPERTY = "camera.image"
        const val SENSOR_ROTATION = 90
        private val SIZES = listOf(Size(4032, 3024), Size(1920, 1080), Size(1280, 720), Size(640, 480))

        fun streamSize(rule: ResolutionStrategy): Size {
            val bound = rule.boundSize
            val lower = SIZES.filter { it.width <= bound.width && it.height <= bound.height }.maxByOrNull { it.width * it.height }
            val higher = SIZES.filter { it.width >= bound.width && it.height >= bound.height }.minByOrNull { it.width * it.height }
            return (if (rule.fallbackRule == 1) higher ?: lower else lower ?: higher) ?: SIZES.first()
        }

        /** The picture in the file camera.image names, else a grey picture of the given size; null when the file can't be read. */
        fun picture(size: Size): Bitmap? {
            val path = System.getProperty(IMAGE_PROPERTY)
                ?: return Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
            return if (File(path).isFile) File(path).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) } else null
        }
    }
}

class FocusRequest(val point: MeteringPoint) {
    constructor(builder: FocusRequest) : this(builder.point)
}

// ── Helpers ─────────────────────────────────────────────────────────────────

object TraceHelper {
    /** Trace section names are cut to the 127 characters Trace allows. */
    @JvmStatic
    fun sectionName(name: String) = name.take(127)
}

// ── Config targets and frame release ────────────────────────────────────────

interface ConfigReader {
    fun retrieve(option: ConfigOption): Any?
}

object TargetOptions {
    @JvmField
    val TARGET_CLASS = ConfigOption("camerax.core.target.class")
    @JvmField
    val TARGET_NAME = ConfigOption("camerax.core.target.name")
}

fun interface CloseListener {
    fun onEvent(frame: ImageProxy)
}

/** An image reader that closes once a close was asked for and its last frame out is released. */
class SafeCloseReader {
    @JvmField
    val lock = Any()
    @JvmField
    var outstandingCount = 0
    @JvmField
    var closeRequested = false
    @JvmField
    var closeListener: CloseListener? = null
    var isClosed = false
        private set

    fun close() {
        isClosed = true
    }
}

/** An analyzer that keeps the newest frame while the previous one is out, and analyzes it on its executor. */
class FrameProcessor(@JvmField val executor: Executor, private val analyzer: ImageAnalysis.Analyzer) {
    @JvmField
    var cachedFrame: ImageProxy? = null

    fun analyzeCachedImage() {
        val frame = cachedFrame ?: return
        cachedFrame = null
        analyzer.analyze(frame)
    }
}

/** A frame handed to a processor, which it holds weakly. */
class ProcessorHandle(processor: FrameProcessor) {
    @JvmField
    val processorRef = WeakReference(processor)
}
