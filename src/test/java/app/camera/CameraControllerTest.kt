/*
 * Checks CameraController under Robolectric: binding its use cases to a lifecycle, zoom from
 * pinch, slider and setZoomRatio, the zoom animation, the torch, and tap-free focusing on the
 * finder's centre. Each test builds a controller over real views laid out in an activity, then
 * binds it to the process camera provider. Camera state changes are posted to the main looper, so
 * every assertion about zoom, torch or focus comes after idle().
 */
package app.camera

import android.os.Looper
import android.util.Size
import android.view.InputDevice
import android.view.MotionEvent
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageProxy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import java.time.Duration
import java.util.concurrent.ExecutorService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import qr.barcode.scanner.camerax.view.CameraFinderView
import qr.barcode.scanner.widgets.ZoomSliderController

@RunWith(RobolectricTestRunner::class)
class CameraControllerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * get() blocks until the provider is ready, so tests can bind at once.
     */
    private val provider = ProcessCameraProvider.getInstance(app).get()
    private lateinit var activity: ActivityController<ComponentActivity>

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A controller over a preview, finder and slider laid out in an activity, resumed unless told. */
    private fun controller(resumed: Boolean = true, useApplication: Boolean = false): CameraController {
        activity = Robolectric.buildActivity(ComponentActivity::class.java)
        // setup() runs the activity through resume. create() alone leaves it unstarted, which the
        // zoom test uses to get a bound camera that never opened.
        val screen = if (resumed) activity.setup().get() else activity.create().get()
        val root = FrameLayout(screen)
        val preview = PreviewView(screen)
        val finder = CameraFinderView(screen)
        val slider = ZoomSliderController(screen)
        root.addView(preview, MATCH_PARENT, MATCH_PARENT)
        root.addView(finder, MATCH_PARENT, MATCH_PARENT)
        root.addView(slider, MATCH_PARENT, WRAP_CONTENT)
        screen.setContentView(root)
        // Running the looper lays the views out, so width, height and padding are real before any
        // touch coordinates are computed from them.
        idle()
        val analyzer = object : FrameAnalyzer {
            // Each frame is closed right away, so the analysis use case is never starved of
            // buffers.
            override fun analyze(image: ImageProxy) = image.close()
        }
        // With useApplication the controller gets a context that is not a lifecycle owner, which
        // bindCamera must reject (see the last assertion of the bind test).
        return CameraController(if (useApplication) app else screen, preview, finder, slider, analyzer)
    }

    /**
     * Throws before bindCamera, because camera is null until then.
     */
    private val CameraController.device get() = camera!!.useCaseAdapter.cameraInfo.info
    private val CameraController.zoom get() = device.zoomState().currentValue()!!.linearZoom

    private fun ZoomSliderController.touchAt(fraction: Float) {
        // Maps a fraction onto the track between the paddings. For example, width 200 with 10 px
        // padding on each side puts 0.75 at 10 + 0.75 × 180 = 145.
        val x = paddingLeft + fraction * (width - paddingLeft - paddingRight)
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // A down and an up at the same spot make a tap at that point.
            dispatchTouchEvent(MotionEvent.obtain(0L, 0L, action, x, height / 2f, 0))
        }
    }

    /** Two fingers on the finder, moved apart to each distance in turn. */
    private fun CameraFinderView.pinch(vararg distances: Float) {
        // One finger per x value, every finger at half the view's height, as a touchscreen event.
        fun event(action: Int, vararg xs: Float) = MotionEvent.obtain(
            0L, 0L, action, xs.size,
            Array(xs.size) { i -> MotionEvent.PointerProperties().apply { id = i; toolType = MotionEvent.TOOL_TYPE_FINGER } },
            Array(xs.size) { i -> MotionEvent.PointerCoords().apply { x = xs[i]; y = height / 2f } },
            0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0
        )
        val center = width / 2f
        dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, center - distances[0] / 2))
        // The second finger's down needs pointer index 1 packed into the action. Without it, the
        // event reads as the first finger going down again.
        dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT),
            center - distances[0] / 2, center + distances[0] / 2))
        // Each later distance moves both fingers symmetrically about the centre. The span grows
        // from distances[0] to each value in turn.
        for (d in distances.drop(1)) dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, center - d / 2, center + d / 2))
    }

    @Test
    fun bindCameraBindsTheUseCasesToTheBackCameraAndWiresTheZoom() {
        val c = controller()
        c.bindCamera(provider)
        idle()
        val camera = c.camera!!
        // The order of the use cases is checked as well as their presence.
        assertEquals(listOf(c.previewUseCase, c.imageCaptureUseCase, c.imageAnalysisUseCase), camera.useCases)
        assertSame(c.context, camera.owner)
        assertEquals(CameraSelector.LENS_FACING_BACK, camera.selector.lensFacing)
        assertEquals(Size(1920, 1080), c.previewResolution)
        assertEquals(Size(640, 480), c.analysisResolution)
        assertEquals(StandInDevice.SENSOR_ROTATION, c.analysisRotationDegrees)

        c.finderView.pinch(180f, 240f, 300f)
        idle()
        assertEquals(0.25f, c.zoom, 0.01f)
        c.zoomSlider.touchAt(0.75f)
        idle()
        assertEquals(0.75f, c.zoom, 0.01f)
        // Zooming from the camera side must reach the slider too. Linear zoom 0.2 shows as
        // progress 20, so progress is linear zoom × 100.
        camera.cameraControl().setLinearZoom(0.2f)
        idle()
        assertEquals(20, c.zoomSlider.progress)

        // Destroying the activity must shut down the analysis executor, so the controller ties
        // that executor to the lifecycle.
        activity.pause().stop().destroy()
        assertTrue((c.analysisExecutor.value as ExecutorService).isShutdown)

        assertThrows(IllegalArgumentException::class.java) { controller(useApplication = true).bindCamera(provider) }
    }

    @Test
    fun setZoomRatioMovesTheZoomAndTheSliderUnlessItCameFromTheSlider() {
        val c = controller()
        // With no camera bound yet, setZoomRatio reports false and does nothing.
        assertFalse(c.setZoomRatio(0.5f, false))
        c.bindCamera(provider)
        idle()
        assertTrue(c.setZoomRatio(0.6f, false))
        // The slider is updated synchronously, before the looper runs. Only the camera zoom needs
        // idle().
        assertEquals(60, c.zoomSlider.progress)
        idle()
        assertEquals(0.6f, c.zoom, 0.001f)
        // With fromSlider true, the camera moves but the slider keeps 60. A drag is not written
        // back into the slider that sent it.
        assertTrue(c.setZoomRatio(0.3f, true))
        assertEquals(60, c.zoomSlider.progress)
        idle()
        assertEquals(0.3f, c.zoom, 0.001f)

        // Bound for an activity that has not started: the camera is not open and has no zoom state.
        val unstarted = controller(resumed = false)
        unstarted.bindCamera(provider)
        assertFalse(unstarted.setZoomRatio(0.5f, false))
    }

    @Test
    fun animateZoomJumpsOrAnimatesAndEnds() {
        val c = controller()
        val applied = ArrayList<Float>()
        var ends = 0
        val apply: (Float) -> Unit = { applied += it }
        val onEnd = { ends++ }

        // A jump applies the target at once, clamped to 1 (1.5 becomes 1). onEnd waits for the
        // looper.
        c.animateZoom(0.2f, 1.5f, true, apply, onEnd)
        assertEquals(listOf(1f), applied)
        assertEquals(0, ends)
        idle()
        assertEquals(1, ends)
        // A 0.03 step with animation asked for still lands on its target without any looper time.
        c.animateZoom(0.5f, 0.53f, false, apply, onEnd)
        assertEquals(0.53f, applied.last())

        c.animateZoom(0.2f, 0.8f, false, apply, onEnd)
        // A wider span animates longer: 0.2 to 0.8 takes 300 ms, while 0.2 to 0.3 (below) takes
        // 100 ms.
        assertEquals(300L, c.zoomAnimator!!.duration)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(0.8f, applied.last())
        assertEquals(3, ends)
        // A finished animation clears zoomAnimator.
        assertNull(c.zoomAnimator)

        c.animateZoom(0.2f, 0.3f, false, apply, onEnd)
        val running = c.zoomAnimator!!
        assertEquals(100L, running.duration)
        // A new jump cancels the running animator, and the target −1 is clamped to 0.
        c.animateZoom(0.3f, -1f, true, apply, onEnd)
        assertFalse(running.isRunning)
        assertEquals(0f, applied.last())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // Across the replaced animation and the jump, onEnd is counted only once more, going from
        // 3 to 4.
        assertEquals(4, ends)
    }

    @Test
    fun toggleTorchTurnsTheTorchOnAndOff() {
        val c = controller()
        // Without a bound camera the torch cannot be set, so the call answers false.
        assertFalse(c.toggleTorch(false))
        c.bindCamera(provider)
        idle()
        val torch = c.device.torchState()
        assertTrue(c.toggleTorch(false))
        idle()
        assertEquals(1, torch.currentValue())
        assertFalse(c.toggleTorch(true))
        idle()
        assertEquals(0, torch.currentValue())
        // forceOff sends off even when the torch is off.
        assertTrue(c.toggleTorch(true))
        idle()
        assertEquals(0, torch.currentValue())
    }

    @Test
    fun focusOnFinderCenterFocusesOnTheFinderInCenterModeOnly() {
        val c = controller()
        // asked before the camera is bound: nothing starts, and later requests still run
        CameraController.focusOnFinderCenter(c)
        c.bindCamera(provider)
        idle()
        val requests = c.device.focusRequests
        // The finder is empty: the preview's centre. A second call waits for the first to finish.
        CameraController.focusOnFinderCenter(c)
        CameraController.focusOnFinderCenter(c)
        assertEquals(1, requests.size)
        assertEquals(0.5f, requests[0].point.x, 0.01f)
        assertEquals(0.5f, requests[0].point.y, 0.01f)
        idle()
        // Moving the finder moves the focus point with it. The expected point is a normalised
        // position of 0.5 across and 0.25 down, with a fixed metering size of 0.15.
        c.finderView.setSafePosition(0, c.previewView.height / 2f)
        CameraController.focusOnFinderCenter(c)
        assertEquals(2, requests.size)
        assertEquals(0.5f, requests[1].point.x, 0.01f)
        assertEquals(0.25f, requests[1].point.y, 0.01f)
        assertEquals(0.15f, requests[1].point.size)

        // With the focus_mode preference set to auto, focusOnFinderCenter sends no request at all.
        Prefs.putString(app, "focus_mode", "auto")
        val auto = controller()
        auto.bindCamera(provider)
        idle()
        CameraController.focusOnFinderCenter(auto)
        assertTrue(auto.device.focusRequests.isEmpty())
    }
}
