/*
 * Sets up and drives a back-camera session on CameraX. bindCamera unbinds everything, builds
 * preview, still-capture and analysis use cases at fixed 16:9 targets, binds them to the context's
 * lifecycle, and records the resolutions actually granted. The camera it stores is what
 * setZoomRatio, toggleTorch and focusOnFinderCenter act on, and each of them does nothing while it
 * is null, so bindCamera must run first. setZoomRatio goes through animateZoom, which keeps at
 * most one running animator in zoomAnimator. Center focus turns the finder's center into a point
 * normalized to the preview and uses focusInProgress so only one attempt runs at a time.
 */
package app.camera

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.os.Trace
import android.util.Size
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.MeteringPoint
import androidx.camera.core.Preview
import androidx.camera.core.UseCase
import androidx.camera.core.impl.utils.Threads
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.core.resolutionselector.ResolutionStrategy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import java.util.Objects
import java.util.concurrent.ExecutorService
import kotlin.jvm.internal.Ref
import qr.barcode.scanner.camerax.view.CameraFinderView
import qr.barcode.scanner.widgets.ZoomSliderController

class CameraController(
    val context: Context,
    val previewView: PreviewView,
    val finderView: CameraFinderView,
    val zoomSlider: ZoomSliderController,
    val frameAnalyzer: FrameAnalyzer
) {

    /**
     * Rotation of the bound analysis stream, copied from its attached stream spec in bindCamera;
     * it stays 0 until then.
     */
    var analysisRotationDegrees: Int = 0
    /**
     * Assigned only at the very end of bindCamera; while null, zoom, torch and center-focus calls
     * have nothing to act on.
     */
    var camera: BoundCamera? = null
    /**
     * The three use cases below are replaced on every bindCamera call, after unbindAll has
     * released the previous ones.
     */
    var previewUseCase: Preview? = null
    var imageAnalysisUseCase: ImageAnalysis? = null
    var imageCaptureUseCase: ImageCapture? = null
    /**
     * Resolution actually granted for preview, which may differ from the 1920x1080 target; null
     * until bound or when no stream spec is attached.
     */
    var previewResolution: Size? = null
    /**
     * Resolution actually granted for analysis, which may differ from the 960x540 target; null
     * until bound.
     */
    var analysisResolution: Size? = null
    var isFocusActive: Boolean = false

    var lastFocusTimeMillis: Long = 0L

    /** Active zoom animation — cancelled whenever a new zoom target is set */
    var zoomAnimator: ValueAnimator? = null

    /** Prevents concurrent center-focus attempts */
    var focusInProgress: Boolean = false

    /**
     * Created on first access; bindCamera casts the value to ExecutorService and runs the analyzer
     * on it, so the provider must yield one.
     */
    val analysisExecutor: Lazy<Any?> = lazy(LazyValueProvider(26))

    /**
     * Computed once on first read; focusOnFinderCenter only starts focusing when it equals the
     * string "center".
     */
    val focusMode: Lazy<Any?> = lazy(LazyValueProvider(27))

    // ── Smooth zoom ───────────────────────────────────────────────────────────

    /**
     * Moves the linear zoom from [from] to [target] (clamped to 0..1).
     * Any running zoom animation is cancelled; the change is applied at once when
     * [immediate] is set or the step is tiny, otherwise it is animated.
     */
    fun animateZoom(
        from: Float,
        target: Float,
        immediate: Boolean,
        apply: (Float) -> Unit,
        onEnd: () -> Any?
    ) {
        // The distance is measured against the clamped value, so a target of 1.3 from 0.8 counts
        // as a 0.2 step to 1.0.
        val clamped = target.coerceIn(0.0f, 1.0f)
        val distance = Math.abs(clamped - from)
        // Steps under 0.05 skip animation: going from 0.40 to 0.43 is applied at once, while going
        // from 0.40 to 0.80 is animated.
        if (!immediate && !(distance < 0.05f)) {
            zoomAnimator?.cancel()
            // The duration is 500 ms for the full 0..1 range, scaled by distance, with a 100 ms
            // floor: a distance of 0.4 gives 200 ms, and a distance of 0.1 gives 50 ms, which is
            // raised to 100 ms.
            val duration = (distance * 500).toLong()
            val clampedDuration = if (duration < 100L) 100L else duration
            val animator = ValueAnimator.ofFloat(from, clamped)
            animator.duration = clampedDuration
            animator.interpolator = AccelerateDecelerateInterpolator()
            // apply is handed to the update listener and onEnd to the end listener, which also
            // receives this controller.
            animator.addUpdateListener(AnimatorUpdateForwarder(1, apply))
            animator.addListener(AnimatorEndListener(0, this, onEnd))
            animator.start()
            // Kept so the next call can cancel it before starting its own.
            zoomAnimator = animator
            return
        }
        // Cancelling first stops a still-running animation from overwriting the value applied
        // here.
        zoomAnimator?.cancel()
        apply(clamped)
        // onEnd is posted to the finder view rather than called inline, so it runs on a later pass
        // of that view's message queue.
        finderView.post(RunnableAdapter(6, onEnd))
    }

    /**
     * Rebuilds the whole camera session. It must run on the main thread, which is checked below,
     * with a context that is a LifecycleOwner. It can be called again to rebind, because
     * everything previously bound is released first.
     */
    fun bindCamera(provider: ProcessCameraProvider) {
        val owner = context
        // The context has to implement LifecycleOwner, because every use case and observer is tied
        // to its lifecycle.
        if (owner !is LifecycleOwner) {
            throw IllegalArgumentException("Context must be LifecycleOwner")
        }

        // Unbind existing
        Trace.beginSection(TraceHelper.sectionName("CX:unbindAll"))
        try {
            // The main-thread check runs before anything is unbound, so a call from another thread
            // throws with the old session intact.
            Threads.checkMainThread()
            // The operating mode is set to 0 around unbinding and set to 1 again just before
            // binding below.
            ProcessCameraProvider.setOperatingMode(provider, 0)
            provider.cameraRepository.unbindAll()
        } finally {
            // Ending the section in finally keeps trace sections balanced even when the thread
            // check or unbinding throws.
            Trace.endSection()
        }

        // Explicitly enforce 16:9 (1920x1080)
        val previewBuilder = UseCaseBuilder(2)
        val targetResolution = Size(1920, 1080)
        val aspectRule = AspectRule.DEFAULT
        // All three use cases share the same aspect rule; only the resolution strategy's second
        // argument differs, 1 here and 3 for capture and analysis.
        val previewSelector = ResolutionSelector(aspectRule, ResolutionStrategy(targetResolution, 1))
        previewBuilder.options.insert(UseCaseOptions.RESOLUTION_SELECTOR, previewSelector)
        val preview = previewBuilder.buildPreview()
        // The preview renders into previewView through its surface provider.
        preview.setSurfaceProvider(previewView.surfaceProvider)
        previewUseCase = preview

        // Image Capture
        val captureBuilder = UseCaseBuilder(1)
        val captureResolution = Size(1920, 1080)
        val captureSelector = ResolutionSelector(aspectRule, ResolutionStrategy(captureResolution, 3))
        captureBuilder.options.insert(UseCaseOptions.RESOLUTION_SELECTOR, captureSelector)
        captureBuilder.options.insert(CaptureOptions.CAPTURE_MODE, 1)
        imageCaptureUseCase = captureBuilder.buildImageCapture()

        // Image Analysis
        val analysisBuilder = UseCaseBuilder(0)
        // Analysis runs at 960x540, half the preview target in each dimension, which keeps the
        // same 16:9 shape for the frames handed to the analyzer.
        val analysisSize = Size(960, 540)
        val analysisSelector = ResolutionSelector(aspectRule, ResolutionStrategy(analysisSize, 3))
        analysisBuilder.options.insert(UseCaseOptions.RESOLUTION_SELECTOR, analysisSelector)
        analysisBuilder.options.insert(AnalysisConfig.OPTION_IMAGE_FORMAT, 1)
        analysisBuilder.options.insert(AnalysisConfig.OPTION_BACKPRESSURE, 0)
        val analysisConfig = AnalysisConfig(ImmutableOptions.copyOf(analysisBuilder.options))
        // The config is validated before ImageAnalysis is constructed from it.
        UseCaseOptions.validate(analysisConfig)
        val analysis = ImageAnalysis(analysisConfig)
        val executor = analysisExecutor.value as ExecutorService
        val analyzer = ControllerCallbacks(this)
        // The analyzer and its executor are installed while holding the analysis lock and then the
        // holder's lock, in that order. The use case is notified active only when no analyzer was
        // set before.
        synchronized(analysis.analyzerLock) {
            val holder = analysis.analyzerHolder
            val wrapped = AnalyzerWrapper(8, analyzer)
            synchronized(holder.lock) {
                holder.analyzer = wrapped
                holder.executor = executor
            }
            if (analysis.analyzer == null) {
                analysis.notifyActive()
            }
            // This is set last, so the null check above still sees the previous analyzer.
            analysis.analyzer = analyzer
        }
        imageAnalysisUseCase = analysis

        owner.lifecycle.addObserver(LifecycleCallbacks(1, this))

        val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
        // Preview, capture and analysis are bound together in one call, in this order.
        val useCases = arrayOf<UseCase?>(previewUseCase, imageCaptureUseCase, imageAnalysisUseCase)
        Trace.beginSection(TraceHelper.sectionName("CX:bindToLifecycle"))
        val boundCamera = try {
            val cameraX = provider.cameraX
            // With no CameraX instance the mode counts as 0, and binding goes ahead.
            val operatingMode = if (cameraX == null) {
                0
            } else {
                // A provider that has cameraX but no camera factory yet is treated as uninitialized
                // and throws.
                val cameraFactory = cameraX.cameraFactory ?: throw IllegalStateException("CameraX not initialized yet.")
                cameraFactory.cameraCoordinator.operatingMode
            }
            // When this throws, the finally still closes the trace section, but camera stays unset
            // and no listeners are attached.
            if (operatingMode == 2) {
                throw UnsupportedOperationException("bindToLifecycle for single camera is not supported in concurrent camera mode, call unbindAll() first")
            }
            ProcessCameraProvider.setOperatingMode(provider, 1)
            // Binds the back camera and returns the bound camera, which is used below for zoom
            // state and finally stored in camera.
            provider.bindToLifecycle(owner, cameraSelector, null, emptyList(), *useCases)
        } finally {
            Trace.endSection()
        }

        // Stream specs exist only after binding, so the granted sizes can be read only now; a null
        // spec leaves the stored size unchanged.
        val boundPreview = previewUseCase
        if (boundPreview != null) {
            val attached = boundPreview.attachedStreamSpec
            if (attached != null) {
                previewResolution = attached.resolution
                Objects.toString(previewResolution)
            }
        }
        val boundCapture = imageCaptureUseCase
        if (boundCapture != null) {
            val attached = boundCapture.attachedStreamSpec
            if (attached != null) {
                Objects.toString(attached.resolution)
            }
        }
        val boundAnalysis = imageAnalysisUseCase
        if (boundAnalysis != null) {
            val attached = boundAnalysis.attachedStreamSpec
            if (attached != null) {
                val resolution = attached.resolution
                analysisResolution = resolution
                // The rotation comes from the same spec as the analysis resolution, so the two
                // always describe the same stream.
                analysisRotationDegrees = attached.rotationDegrees
                Objects.toString(resolution)
            }
        }

        // These listeners are attached only after binding has succeeded; if binding threw, they
        // are never registered.
        zoomSlider.setOnZoomChangeListener(ControllerListener(this, 0))
        finderView.setOnScaleListener(ControllerCallbacks(this))

        // Observe the zoom state for as long as the lifecycle owner is alive
        val zoomState = boundCamera.useCaseAdapter.cameraInfo.info.zoomState()
        val observer = ObserverAdapter(ControllerListener(this, 1))
        // Observing must happen on the main thread, and the assertion throws otherwise.
        ObservableData.assertMainThread("observe")
        // Nothing is registered once the owner has reached DESTROYED.
        if (owner.lifecycle.currentState != Lifecycle.State.DESTROYED) {
            val boundObserver = OwnerBoundObserver(zoomState, owner, observer)
            val observers = zoomState.observers
            // The observer map is a linked list. An existing entry is reused; otherwise a new
            // entry is appended at the end, and it also becomes the start when the list was empty.
            val existing = observers.find(observer)
            val previous: Any?
            if (existing != null) {
                previous = existing.value
            } else {
                val entry = MapEntry(observer, boundObserver)
                observers.size++
                val last = observers.end
                if (last == null) {
                    observers.start = entry
                    observers.end = entry
                } else {
                    last.next = entry
                    entry.previous = last
                    observers.end = entry
                }
                previous = null
            }
            val wrapper = previous as ObserverWrapper?
            if (wrapper != null && !wrapper.isAttachedTo(owner)) {
                throw IllegalArgumentException("Cannot add the same observer with different lifecycles")
            }
            // Only a newly added observer is registered with the lifecycle, so the same observer
            // is not subscribed twice.
            if (wrapper == null) {
                owner.lifecycle.addObserver(boundObserver)
            }
        }

        // Assigned last, so camera is non-null only after every step above has finished without
        // throwing.
        camera = boundCamera
    }

    /**
     * Returns false when no camera is bound or its zoom state has no value yet. fromSlider keeps
     * the value from being written back to the slider that produced it. immediate is true, so
     * animateZoom applies the clamped ratio at once and posts the done callback.
     */
    fun setZoomRatio(ratio: Float, fromSlider: Boolean): Boolean {
        val cam = camera
        if (cam != null) {
            val state = cam.useCaseAdapter.cameraInfo.info.zoomState().currentValue()
            if (state != null) {
                val current = state.linearZoom
                if (!fromSlider) {
                    zoomSlider.setLinearRatio(ratio)
                }
                animateZoom(current, ratio, true, ZoomSetter(cam, 1), ZoomDoneCallback(this, 1))
                return true
            }
        }
        return false
    }

    /**
     * Returns false when no camera is bound. Otherwise it reads the torch state, where 1 counts as
     * on, flips it, and turns the torch off whenever forceOff is set. The return value is the
     * flipped state, computed before forceOff is applied.
     */
    fun toggleTorch(forceOff: Boolean): Boolean {
        val cam = camera ?: return false
        val adapter = cam.useCaseAdapter
        val control = adapter.cameraControl
        val isCurrentlyOn = adapter.cameraInfo.info.torchState().currentValue() == 1
        val newState = !isCurrentlyOn
        control.enableTorch(if (!forceOff) newState else false)
        return newState
    }

    /** Turns the torch off when [forceOff] is set (see toggleTorch). */
    fun resetFlash(forceOff: Boolean) = toggleTorch(forceOff)

    companion object {

        /** Starts a focus on the finder center when the focus mode is "center" and none is running. */
        @JvmStatic
        fun focusOnFinderCenter(controller: CameraController) {
            val callback = SimpleCallback(10)
            // Focus starts only in "center" mode with no attempt running and a bound camera. The
            // flag is set before starting, so repeated calls are ignored.
            if (controller.focusMode.value == "center" && !controller.focusInProgress) {
                // A fresh counter for each focus round; it is passed through to the result
                // listener.
                val attempts = Ref.IntRef()
                val cam = controller.camera
                if (cam != null) {
                    controller.focusInProgress = true
                    startFocus(controller, cam, attempts, callback)
                }
            }
        }

        /** Focuses and meters on the finder center, as a fraction of the preview size. */
        @JvmStatic
        fun startFocus(
            controller: CameraController,
            camera: CameraHandle,
            attempts: Ref.IntRef,
            callback: SimpleCallback
        ) {
            // The point is normalized to the preview's size. Both views are measured on screen,
            // and the finder center is shifted into preview coordinates.
            val preview: View = controller.previewView
            val finder = controller.finderView
            var focusPoint: MeteringPoint? = null
            // A preview that has not been laid out yet, with zero width or height, yields no
            // point, and the attempt then ends below.
            if (preview.width != 0 && preview.height != 0) {
                val finderRect: Rect = finder.finderRect
                val x: Float
                val y: Float
                if (finderRect.width() != 0 && finderRect.height() != 0) {
                    val previewLocation = IntArray(2)
                    val finderLocation = IntArray(2)
                    preview.getLocationOnScreen(previewLocation)
                    finder.getLocationOnScreen(finderLocation)
                    // Example: with the finder at screen (0, 200), a rect center of (540, 600) and
                    // the preview at screen (0, 100), the result is x = 540 and y = 700. On a
                    // 1080x1920 preview that normalizes to about (0.5, 0.365).
                    val centerX = finderRect.centerX() + finderLocation[0]
                    val centerY = finderRect.centerY() + finderLocation[1]
                    x = (centerX - previewLocation[0]).toFloat()
                    y = (centerY - previewLocation[1]).toFloat()
                } else {
                    // An empty finder rect falls back to the preview center, which normalizes to
                    // (0.5, 0.5).
                    x = preview.width / 2.0f
                    y = preview.height / 2.0f
                }
                val point = MeteringPoint()
                // Coordinates fall within 0..1 as long as the finder center lies inside the
                // preview; the point size is fixed at 0.15 with no aspect ratio.
                point.x = x / preview.width.toFloat()
                point.y = y / preview.height.toFloat()
                point.size = 0.15f
                point.aspectRatio = null
                focusPoint = point
            }
            if (focusPoint == null) {
                // Clearing the flag here lets the next focusOnFinderCenter call try again.
                controller.focusInProgress = false
                return
            }
            val request = FocusRequest(focusPoint)
            val action = FocusRequest(request)
            val result = camera.cameraControl().startFocusAndMetering(action)
            // The listener gets the future, the counter, the callback, the controller and the
            // camera, and it runs on the main executor of the preview's context.
            result.addListener(
                FocusResultListener(result, attempts, callback, controller, camera, 1),
                ContextCompat.getMainExecutor(controller.previewView.context)
            )
        }
    }
}
