package app.camera

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.util.Log
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.ZoomState
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import kotlin.jvm.internal.Ref
import qr.barcode.scanner.camerax.view.CameraFinderView
import qr.barcode.scanner.widgets.ZoomSliderController

/** What the camera's analysis frames are handed to. */
interface FrameAnalyzer {
    fun analyze(image: ImageProxy)
}

/** Kind 1 hands each animated zoom value to the function. */
class AnimatorUpdateForwarder(private val kind: Int, private val apply: (Float) -> Unit) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        apply(animation.animatedValue as Float)
    }
}

/** Kind 0 ends a zoom animation: the controller lets it go, and onEnd runs unless it was cancelled. */
class AnimatorEndListener(
    private val kind: Int,
    private val controller: CameraController,
    private val onEnd: () -> Any?
) : AnimatorListenerAdapter() {
    private var cancelled = false

    override fun onAnimationCancel(animation: Animator) {
        cancelled = true
    }

    override fun onAnimationEnd(animation: Animator) {
        if (controller.zoomAnimator === animation) controller.zoomAnimator = null
        if (!cancelled) onEnd()
    }
}

/** Kind 6 runs the function. */
class RunnableAdapter(private val kind: Int, private val function: () -> Any?) : Runnable {
    override fun run() {
        function()
    }
}

/** The controller's analyzer, handing frames to its FrameAnalyzer, and the finder's pinch, which zooms by the change in scale. */
class ControllerCallbacks(private val controller: CameraController) : ImageAnalysis.Analyzer, CameraFinderView.OnScaleListener {
    override fun analyze(image: ImageProxy) {
        controller.frameAnalyzer.analyze(image)
    }

    override fun onScale(scaleFactor: Float) {
        val zoom = controller.camera?.useCaseAdapter?.cameraInfo?.info?.zoomState()?.currentValue() ?: return
        controller.setZoomRatio((zoom.linearZoom + scaleFactor - 1f).coerceIn(0f, 1f), false)
    }
}

/** Kind 0: a move of the zoom slider sets the zoom. Kind 1: the camera's zoom state moves the slider. */
class ControllerListener(private val controller: CameraController, private val kind: Int) :
    ZoomSliderController.OnZoomChangeListener, (Any?) -> Unit {
    override fun onZoomChange(linearRatio: Float) {
        controller.setZoomRatio(linearRatio, true)
    }

    override fun invoke(state: Any?) {
        controller.zoomSlider.setLinearRatio((state as ZoomState).linearZoom)
    }
}

/** Kind 1: when the owner is destroyed, the analysis executor stops. */
class LifecycleCallbacks(private val kind: Int, private val controller: CameraController) : DefaultLifecycleObserver {
    override fun onDestroy(owner: LifecycleOwner) {
        (controller.analysisExecutor.value as ExecutorService).shutdown()
    }
}

/** Kind 8 hands frames on to the analyzer it wraps. */
class AnalyzerWrapper(private val kind: Int, private val analyzer: ImageAnalysis.Analyzer) : ImageAnalysis.Analyzer {
    override fun analyze(image: ImageProxy) {
        analyzer.analyze(image)
    }
}

/** Kind 1 sets the camera's linear zoom. */
class ZoomSetter(private val camera: CameraHandle, private val kind: Int) : (Float) -> Unit {
    override fun invoke(linearZoom: Float) {
        camera.cameraControl().setLinearZoom(linearZoom)
    }
}

/** Kind 1: once the zoom is set, the camera focuses on the finder again. */
class ZoomDoneCallback(private val controller: CameraController, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        CameraController.focusOnFinderCenter(controller)
        return null
    }
}

/** Told whether a focus run succeeded; kind 10 logs it. */
class SimpleCallback(private val kind: Int) : (Boolean) -> Unit {
    override fun invoke(focused: Boolean) {
        Log.d("CameraController", "Focus on the finder center: $focused")
    }
}

/** Kind 1 reads a focus result: a failed focus is tried again, up to three attempts, then focusInProgress is cleared. */
class FocusResultListener(
    private val result: ListenableFuture<*>,
    private val attempts: Ref.IntRef,
    private val callback: SimpleCallback,
    private val controller: CameraController,
    private val camera: CameraHandle,
    private val kind: Int
) : Runnable {
    override fun run() {
        val focused = try {
            result.get() == true
        } catch (e: ExecutionException) {
            false
        }
        attempts.element++
        if (!focused && attempts.element < MAX_ATTEMPTS) {
            CameraController.startFocus(controller, camera, attempts, callback)
            return
        }
        if (focused) controller.lastFocusTimeMillis = System.currentTimeMillis()
        controller.focusInProgress = false
        callback(focused)
    }

    companion object {
        const val MAX_ATTEMPTS = 3
    }
}
