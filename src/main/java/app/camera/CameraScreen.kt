package app.camera

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.ImageProxy
import androidx.camera.view.PreviewView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.gms.tasks.Tasks
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.Result
import com.google.zxing.multi.GenericMultipleBarcodeReader
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asExecutor
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import qr.barcode.scanner.camerax.CameraFragment
import qr.barcode.scanner.camerax.feature.CategorySelector
import qr.barcode.scanner.camerax.handleResult
import qr.barcode.scanner.camerax.view.CameraFinderView
import qr.barcode.scanner.camerax.view.PreviewLayout
import qr.barcode.scanner.widgets.BoundsView
import qr.barcode.scanner.widgets.CategoryImageView
import qr.barcode.scanner.widgets.CreditLayout
import qr.barcode.scanner.widgets.ZoomSliderController

/** A picture to recognize; a forced one is the demo scan's, which gets the demo result. */
fun ScanRequest(bitmap: Bitmap, isForced: Boolean): RecognizeData = BitmapData(bitmap, isForced)

/** Compose's composableLambdaInstance, with its arguments in the order the compiled code gives them. */
@Suppress("UNCHECKED_CAST")
fun composableLambda(key: Int, block: Any, tracked: Boolean) =
    composableLambdaInstance(key, tracked, block) as @Composable () -> Unit

abstract class AppFragment : Fragment()

/** The views of fragment_camera.xml that the camera screen uses. */
class FragmentCameraBinding(
    @JvmField val rootView: ConstraintLayout,
    val bottombarLayout: LinearLayout,
    val boundsView: BoundsView,
    val capture: ImageView,
    val categoryImageView: CategoryImageView,
    val categorySelector: CategorySelector,
    val close: ImageView,
    val creditLayout: CreditLayout,
    val feature: ComposeView,
    val finderView: CameraFinderView,
    val flash: ImageView,
    val gallery: ImageView,
    val help: ImageView,
    val mainContent: FrameLayout,
    val noPermissionBg: ImageView,
    val previewLayout: PreviewLayout,
    val previewView: PreviewView,
    val shutter: FrameLayout,
    val tipContainer: ComposeView,
    val topbarLayout: LinearLayout,
    val zoomController: ZoomSliderController
)

/** Kind 0 asks for a permission and says whether it was granted; kind 2 picks an image and gives its Uri. */
class ResultContract(private val kind: Int) : ActivityResultContract<Any?, Any?>() {
    override fun createIntent(context: Context, input: Any?): Intent =
        if (kind == 0) ActivityResultContracts.RequestPermission().createIntent(context, input as String)
        else ActivityResultContracts.GetContent().createIntent(context, "image/*")

    override fun parseResult(resultCode: Int, intent: Intent?): Any? =
        if (kind == 0) ActivityResultContracts.RequestPermission().parseResult(resultCode, intent)
        else ActivityResultContracts.GetContent().parseResult(resultCode, intent)
}

/** The still captures' thread, made on first use, and the scope that hands their results to the main thread. */
class CaptureExecutor(private val kind: Int) {
    val executor: Lazy<ExecutorService> = lazy { Executors.newSingleThreadExecutor(NamedThreadFactory("capture")) }
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
}

/** Maps rectangles between the preview view and the pictures it shows. */
object FinderRects {
    /**
     * [rect], in [previewView]'s coordinates, in a picture of [size] that turned by [rotationDegrees]
     * fills the view as the preview does (centred, cropped). Empty while the view has no size.
     */
    @JvmStatic
    fun mapRect(previewView: View, rect: Rect, size: Size, rotationDegrees: Int): Rect {
        if (previewView.width == 0 || previewView.height == 0) return Rect()
        val toUpright = Matrix().apply { setRotate(rotationDegrees.toFloat()) }
        val upright = RectF(0f, 0f, size.width.toFloat(), size.height.toFloat()).also(toUpright::mapRect)
        toUpright.postTranslate(-upright.left, -upright.top)
        val scale = max(previewView.width / upright.width(), previewView.height / upright.height())
        val shown = RectF(rect)
        shown.offset(-(previewView.width - upright.width() * scale) / 2, -(previewView.height - upright.height() * scale) / 2)
        Matrix().apply { setScale(1 / scale, 1 / scale) }.mapRect(shown)
        Matrix().also(toUpright::invert).mapRect(shown)
        return Rect().also(shown::round)
    }

    /** [rect] cut to a picture of [width] by [height]; empty when nothing of it is inside. */
    @JvmStatic
    fun clampRect(rect: Rect, width: Int, height: Int): Rect {
        val clamped = Rect(max(rect.left, 0), max(rect.top, 0), min(rect.right, width), min(rect.bottom, height))
        return if (clamped.width() > 0 && clamped.height() > 0) clamped else Rect()
    }
}

/** A code found in a picture. */
class ScanItem(@JvmField val result: Result)

/** Finds the QR codes and barcodes in pictures, off the main thread. */
class ImageProcessor(context: Context, private val toBinary: (Bitmap) -> BinaryBitmap) {
    /** The codes in [bitmap], none when it holds none. */
    fun process(bitmap: Bitmap): Task<List<ScanItem>> = Tasks.call(Dispatchers.Default.asExecutor()) {
        try {
            GenericMultipleBarcodeReader(MultiFormatReader())
                .decodeMultiple(toBinary(bitmap), mapOf(DecodeHintType.TRY_HARDER to true)).map(::ScanItem)
        } catch (e: NotFoundException) {
            emptyList()
        }
    }
}

/**
 * What the camera shows over its preview: whether a feature category is on (its pictures go
 * straight to the AI service), and the codes found in the picture or in the live frames.
 */
class ScanOverlayState(private val fragment: CameraFragment) : FrameAnalyzer {
    @JvmField
    var featureCategorySelected = false
    @JvmField
    val processor = ImageProcessor(fragment.requireContext(), IndexedFunction(25))
    private var hidden = false

    fun setHidden(hidden: Boolean) {
        this.hidden = hidden
    }

    /** Codes in a live frame are shown while the screen is seen and no category takes the picture. */
    override fun analyze(image: ImageProxy) {
        if (!hidden && !featureCategorySelected) {
            processor.process(image.toBitmap()).addOnSuccessListener(TaskExecutors.MAIN_THREAD) { codes ->
                if (codes.any { !it.result.text.isNullOrEmpty() } && !fragment.binding.previewLayout.isShown) fragment.handleResult(codes, false)
            }
        }
        image.close()
    }

    /** Shows [codes] when one of them holds text, else runs [otherwise]. */
    fun showCodes(codes: List<ScanItem>, otherwise: () -> Unit) {
        if (codes.any { !it.result.text.isNullOrEmpty() }) fragment.handleResult(codes, true) else otherwise()
    }
}

/** Where found codes go, with whether to show them animated. */
fun interface BiCallback {
    fun invoke(codes: List<ScanItem>, animate: Boolean)
}

/** Size of a picture in memory, in KB. */
fun Bitmap.getBitmapSize() = allocationByteCount / 1024

/** [bitmap] made ready for the AI service: at most 1280 pixels on its longer side. */
fun prepareBitmap(bitmap: Bitmap): Bitmap {
    val scale = 1280f / max(bitmap.width, bitmap.height)
    if (scale >= 1f) return bitmap
    return Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1), (bitmap.height * scale).toInt().coerceAtLeast(1), true)
}

object DebugLog {
    @JvmStatic
    fun warn(message: String) = Log.w("Scanner", message)
}

object Logger {
    @JvmStatic
    fun log(message: String, error: Throwable) = Log.e("Scanner", message, error)
}

/**
 * The scan categories the camera screen offers (Remote Config's "conf_category_list"): groups of
 * categories, the [order] they are shown in, and where the chat category goes among them.
 */
@Serializable
class CategoryConfig(
    val groups: List<Group> = emptyList(),
    @SerialName("insert_index") val insertIndex: Int = 0,
    val order: List<String> = emptyList()
) {
    @Serializable
    class Group(val items: List<Item> = emptyList())

    @Serializable
    class Item(val key: String, val icon: String = "", val name: String)

    companion object {
        private val json = Json { ignoreUnknownKeys = true }

        @JvmStatic
        fun get(): CategoryConfig = json.decodeFromString(serializer(), RemoteConfig.getString("conf_category_list"))
    }
}
