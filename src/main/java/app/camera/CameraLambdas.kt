package app.camera

import all.qrcodescanner.barcode.qrcode.scanner.R
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.os.bundleOf
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.blankj.utilcode.util.PermissionUtils
import com.google.common.util.concurrent.ListenableFuture
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import qr.barcode.scanner.anyscan.guide.GuideStateHolder
import qr.barcode.scanner.anyscan.guide.ScanTipFragment
import qr.barcode.scanner.anyscan.guide.runOldRevealAnimation
import qr.barcode.scanner.anyscan.guide.runRevealAnimation
import qr.barcode.scanner.camerax.CameraFragment
import qr.barcode.scanner.camerax.view.PreviewLayout
import qr.barcode.scanner.data.category.CategoryData
import qr.barcode.scanner.image.ImageProcessManager

/** The camera screen's callbacks, picked by [kind]. */
class FragmentCallback(private val fragment: CameraFragment, private val kind: Int) :
    OnApplyWindowInsetsListener, ActivityResultCallback<Any?> {
    /** Kind 1: the bars stay clear of the system bars. */
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        fragment.binding.topbarLayout.updatePadding(top = bars.top)
        fragment.binding.bottombarLayout.updatePadding(bottom = bars.bottom)
        return insets
    }

    /** Kind 2: the camera permission's answer; kind 3: the image picked in the gallery, if any. */
    override fun onActivityResult(result: Any?) {
        if (kind == 2 && result == true) PermissionCallback(fragment, false).onGranted()
        if (kind == 3 && result is Uri) fragment.scanProcessor.cropRecognizeUri(result)
    }
}

/** Kind 0 makes the screen's overlay; kind 2, a tap on a drawn bound, captures the picture within it. */
class DelegateAction(private val fragment: CameraFragment, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> ScanOverlayState(fragment)
        2 -> fragment.captureImage(true)
        else -> null
    }
}

/** Kind 3, the help button: on a feature category it opens the scan-tip guide, on another it shows the category's tip. */
class ClickHandler(private val kind: Int, private val fragment: CameraFragment) : View.OnClickListener {
    override fun onClick(v: View) =
        if (fragment.getOverlayController().featureCategorySelected) ScanTipFragment.open(fragment) else fragment.showSnapTip()
}

object ClickBinder {
    @JvmStatic
    fun bind(view: View, action: (View) -> Any?) = view.setOnClickListener { action(it) }
}

/** Kind 2 turns the torch on or off; the icon is yellow while it is on. */
class FlashClickListener(private val kind: Int, private val fragment: CameraFragment, private val binding: FragmentCameraBinding) :
    View.OnClickListener {
    override fun onClick(v: View) {
        val on = fragment.cameraManager.toggleTorch(false)
        binding.flash.imageTintList = ColorStateList.valueOf(if (on) Color.YELLOW else Color.WHITE)
    }
}

/** Kind 15 binds the camera once its provider is there; kind 14 places the category's image at the finder again. */
class LambdaRunnable(private val kind: Int, private val first: Any, private val second: Any) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        if (kind == 15) {
            (second as CameraController).bindCamera((first as ListenableFuture<ProcessCameraProvider>).get())
        } else {
            val binding = first as FragmentCameraBinding
            binding.categoryImageView.setCategory(CategoryData.current, binding.finderView.finderRect)
        }
    }
}

/** Kind 13 asks for the window insets again once the screen is attached. */
class LayoutRunnable(private val kind: Int, private val binding: FragmentCameraBinding) : Runnable {
    override fun run() = ViewCompat.requestApplyInsets(binding.rootView)
}

/** Kind 0 starts the preview's loading look; kind 1 clears the preview. */
class PreviewLayoutRunnable(private val previewLayout: PreviewLayout, private val kind: Int) : Runnable {
    override fun run() = if (kind == 0) previewLayout.startLoading() else previewLayout.clear()
}

/** Kind 2: a category chosen in the selector becomes the current one. */
class CategoriesCallback(private val kind: Int, private val fragment: CameraFragment) : (CategoryData) -> Unit {
    override fun invoke(category: CategoryData) {
        CategoryData.current = category
        fragment.updateUiForCategory()
    }
}

/**
 * Kind 9 orders categories as the category configuration lists them, those it leaves out last;
 * kind 8 sends the captured [bitmap] to the AI service, its preview showing meanwhile.
 */
class FragmentAction(private val kind: Int, private val fragment: CameraFragment? = null, private val bitmap: Bitmap? = null) :
    Comparator<CategoryData>, () -> Unit {
    private val order by lazy { CategoryConfig.get().order }

    override fun compare(a: CategoryData, b: CategoryData) = rank(a).compareTo(rank(b))

    private fun rank(category: CategoryData) = order.indexOf(category.key).let { if (it < 0) Int.MAX_VALUE else it }

    override fun invoke() {
        val fragment = fragment!!
        fragment.showPreview()
        fragment.recognitionHandler.handle(BitmapData(bitmap!!, false))
    }
}

/** Kind 13: a feature category's tip was closed, so none is showing. */
class DismissAction(private val kind: Int) : () -> Unit {
    override fun invoke() {
        GuideStateHolder.tipAlreadyShown.value = false
    }
}

/** Kind 12 does nothing. */
class ObjectHolder(private val kind: Int) : () -> Unit {
    override fun invoke() {}
}

/** Kind 2: touches on the camera's area reach the finder, whose pinch zooms. */
class FragmentTouchListener(private val kind: Int, private val fragment: CameraFragment) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent) = fragment.binding.finderView.onTouchEvent(event)
}

/** Once the bottom bar is laid out, the finder gets its safe area and the categories are filled. */
class LayoutChangeListener(private val binding: FragmentCameraBinding, private val fragment: CameraFragment) :
    View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        v.removeOnLayoutChangeListener(this)
        binding.finderView.setSafePosition(binding.topbarLayout.bottom, binding.bottombarLayout.y)
        binding.categoryImageView.setCategory(CategoryData.current, binding.finderView.finderRect)
        fragment.populateCategories()
        binding.mainContent.setOnTouchListener(FragmentTouchListener(2, fragment))
    }
}

/** Kind 0 runs [onEnd] when the animation ends. */
class EndAnimatorListener(private val kind: Int, private val onEnd: () -> Unit) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) = onEnd()
}

/** The camera permission's answer, asked for from the capture button or when the screen shows. */
class PermissionCallback(private val fragment: CameraFragment, private val fromCapture: Boolean) : PermissionUtils.SimpleCallback {
    override fun onGranted() {
        fragment.hasCameraPermission = true
        fragment.binding.zoomController.visibility = View.VISIBLE
        fragment.binding.noPermissionBg.visibility = View.GONE
        Analytics.logEvent("camera_permission_granted", bundleOf("from" to if (fromCapture) "capture" else "camera"))
    }

    override fun onDenied() {}
}

/** Kind 1 focuses on the finder's centre. */
class CameraRunnable(private val controller: CameraController, private val kind: Int) : Runnable {
    override fun run() = CameraController.focusOnFinderCenter(controller)
}

/** Kind 0 points at the gallery button for the demo scan; kind 1 hides the preview. */
class DemoTipRunnable(private val fragment: CameraFragment, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 0) Toast.makeText(fragment.requireContext(), R.string.demo_tip, Toast.LENGTH_LONG).show()
        else fragment.hidePreview()
    }
}

/** Kind 9: the crop screen's picture, when it returns one, is recognized. */
class IndexedCallback(private val kind: Int, private val manager: ImageProcessManager) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        val uri = result.data?.data
        if (result.resultCode != Activity.RESULT_OK || uri == null) return
        manager.startLoadingAnimation.invoke()
        manager.resultHandler.invoke(UriData(uri))
    }
}

/** Kind 25 turns a picture into the form ZXing reads. */
class IndexedFunction(private val kind: Int) : (Bitmap) -> BinaryBitmap {
    override fun invoke(bitmap: Bitmap): BinaryBitmap {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
    }
}

/** Shows found codes in the preview, fading it in when [animate] is set; a tap closes it. */
class PreviewUpdater(private val fragment: CameraFragment, private val codes: List<*>, private val animate: Boolean) {
    fun update() {
        val preview = fragment.binding.previewLayout
        fragment.showPreview()
        // after the loading look that showing the preview posts
        preview.post { preview.showCodes(codes.map { (it as ScanItem).result.text }) }
        if (animate) preview.apply { alpha = 0f }.animate().alpha(1f).start()
        preview.setOnClickListener { fragment.hidePreview() }
    }
}

/** Kind 7 runs the preview's update. */
class UpdateAction(private val kind: Int, private val updater: PreviewUpdater, private val fragment: CameraFragment) : Runnable {
    override fun run() = updater.update()
}

/** Kind 2 passes on the known rotations, leaving out the angles that have none. */
class FlowStage(private val kind: Int, private val upstream: Flow<Int?>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) = upstream.collect { if (it != null) collector.emit(it) }
}

/** Turns the screen's buttons to the device's rotation. */
class ButtonRotationCollector(private val scope: CoroutineScope, private val fragment: CameraFragment) : FlowCollector<Int> {
    override suspend fun emit(value: Int) = with(fragment.binding) {
        listOf(close, flash, help, gallery).forEach { it.animate().rotation(value.toFloat()).start() }
    }
}

/** Whether tips were seen, per category ("scan_tips_<key>"), in the app's preferences. */
object TipPrefs {
    val preferences: SharedPreferences get() = AppHolder.get().getSharedPreferences("pref_scanner", Context.MODE_PRIVATE)
}

/**
 * A category's scan tip (kind 0 a feature category's, 1 and 2 another's, in the older content). [container]
 * unfolds with the tip's reveal; closing it folds it up, then hides [container]. A feature category's tip
 * can be closed once it has fully appeared, and is then read out to accessibility services.
 */
class TipContent(private val category: String, private val container: ComposeView, private val onDismiss: () -> Unit, private val kind: Int) :
    (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) = composed(composer) {
        val revealProgress = remember { Animatable(0f) }
        val isAnimationPlaying = remember { mutableStateOf(false) }
        var dismiss by remember { mutableStateOf(false) }
        val text = stringResource(R.string.scan_tip, category)
        val onAction = {
            container.visibility = View.GONE
            onDismiss()
        }
        LaunchedEffect(dismiss) {
            if (kind == 0) runRevealAnimation(dismiss, revealProgress, onAction, { container.announceForAccessibility(text) }, isAnimationPlaying)
            else runOldRevealAnimation(dismiss, revealProgress, onAction)
        }
        val progress = revealProgress.value
        SideEffect {
            container.pivotY = 0f
            container.scaleY = progress
            container.alpha = progress
        }
        Column(Modifier.padding(16.dp).background(ComposeColor(0xEE222222), RoundedCornerShape(12.dp)).padding(16.dp)) {
            Text(text, color = ComposeColor.White)
            TextButton(onClick = { dismiss = true }, enabled = kind != 0 || isAnimationPlaying.value) { Text(stringResource(R.string.scan_tip_close)) }
        }
    }
}

/** Whether credits are given out: VIP users need none. */
object RewardChecks {
    @JvmStatic
    fun isAvailable() = !VipStatus.isVip()
}

/** Gives a credit for [reason] (a daily or widget reward), up to the maximum credit (DefaultValueFactory), and marks [granted]. */
class CreditReward(private val fragment: CameraFragment, private val granted: Ref.BooleanRef) {
    fun grant(reason: String) {
        val context = fragment.requireContext()
        val credits = Prefs.getCredits()
        Prefs.putInt(context, "credit", minOf(credits + 1, maxOf(DefaultValueFactory(28).create() as Int, credits)), true)
        if (reason == "daily_reward_credit") Prefs.putLong(context, "last_daily_reward_time", System.currentTimeMillis(), true)
        granted.element = true
        Analytics.logEvent(reason)
    }
}
