/*
 * Runs the camera scan screen. onCreateView inflates the layout, checks that every required child
 * exists and keeps them in binding. onViewCreated then builds the camera, credit, recognition and
 * image-processing objects in dependency order, with the processing callbacks bound to this
 * fragment. Showing and hiding the fragment reattaches or detaches the preview surface, rechecks
 * the camera permission and settles credit rewards. The selected category decides the finder
 * style, help button and tip. Members marked lateinit are valid only after onCreateView (binding)
 * or onViewCreated (the managers), so any method that reads them must run after those calls.
 */
package qr.barcode.scanner.camerax

import all.qrcodescanner.barcode.qrcode.scanner.R
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import app.camera.Analytics
import app.camera.AppHolder
import app.camera.AppFragment
import app.camera.CameraActionHandler
import app.camera.CameraController
import app.camera.CameraRunnable
import app.camera.CaptureExecutor
import app.camera.CategoriesCallback
import app.camera.CategoryConfig
import app.camera.CategoryDataLoader
import app.camera.ClickBinder
import app.camera.ClickHandler
import app.camera.composableLambda
import com.blankj.utilcode.util.PermissionUtils
import app.camera.CreditReward
import app.camera.DelegateAction
import app.camera.DemoTipRunnable
import app.camera.DismissAction
import app.camera.EndAnimatorListener
import app.camera.FeatureCategories
import app.camera.FlashClickListener
import app.camera.FragmentAction
import app.camera.FragmentCallback
import app.camera.FragmentCameraBinding
import app.camera.FragmentTouchListener
import app.camera.LambdaRunnable
import app.camera.LayoutChangeListener
import app.camera.LayoutRunnable
import app.camera.ObjectHolder
import app.camera.PermissionCallback
import app.camera.Prefs
import app.camera.PreviewLayoutRunnable
import app.camera.ResultContract
import app.camera.RewardAdLoader
import app.camera.RewardChecks
import app.camera.ScanOverlayState
import app.camera.TipContent
import app.camera.TipPrefs
import app.camera.ViewLookup
import app.camera.VipStatus
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import qr.barcode.scanner.anyscan.guide.GuideStateHolder
import qr.barcode.scanner.anyscan.isInFeatureCategories
import qr.barcode.scanner.camerax.anyscan.CreditManager
import qr.barcode.scanner.camerax.anyscan.RecognitionHandler
import qr.barcode.scanner.camerax.camera.CaptureCallback
import qr.barcode.scanner.camerax.feature.CategorySelector
import qr.barcode.scanner.camerax.feature.FeatureCategory
import qr.barcode.scanner.camerax.view.CameraFinderView
import qr.barcode.scanner.camerax.view.FinderStyle
import qr.barcode.scanner.camerax.view.PreviewLayout
import qr.barcode.scanner.data.category.CategoryData
import qr.barcode.scanner.image.ImageProcessManager
import qr.barcode.scanner.result.ResultHandler
import qr.barcode.scanner.utility.FragmentLifecycleObserver
import qr.barcode.scanner.widgets.BoundsView
import qr.barcode.scanner.widgets.CategoryImageView
import qr.barcode.scanner.widgets.CreditLayout
import qr.barcode.scanner.widgets.ZoomSliderController

/**
 * Fragment that owns the camera preview, the capture flow and the category-driven UI of the
 * scanner screen.
 */
class CameraFragment : AppFragment() {

    /**
     * Set in onViewCreated and refreshed each time the fragment is shown again, because the user
     * can change the permission while it is hidden.
     */
    @JvmField var hasCameraPermission: Boolean = false
    /**
     * Counts camera permission requests made from onHiddenChanged. The request there only runs
     * while this is 0, so that path asks once per fragment instance.
     */
    @JvmField var permissionRequestCount: Int = 0
    private var previousZoom: Float = 0.0f
    /**
     * Assigned only in onCreateView. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentCameraBinding
    /**
     * Created in onViewCreated before the camera provider listener, recognitionHandler and
     * scanProcessor, which all receive it or depend on it.
     */
    lateinit var cameraManager: CameraController
    lateinit var creditManager: CreditManager
    lateinit var recognitionHandler: RecognitionHandler
    private lateinit var resultHandler: ResultHandler
    lateinit var scanProcessor: ImageProcessManager

    private val cameraPermissionLauncher: ActivityResultLauncher<Any?> =
        registerForActivityResult(
            ResultContract(0),
            FragmentCallback(this, 2)
        )
    /**
     * Holds the executor that captureImage hands to takePicture, and a coroutine scope. Both are
     * released in onDestroy.
     */
    private val executorScope: CaptureExecutor = CaptureExecutor(23)
    /**
     * Registered in a field initializer so that registration happens while the fragment is being
     * constructed, as AndroidX requires.
     */
    val galleryPickerLauncher: ActivityResultLauncher<Any?> =
        registerForActivityResult(
            ResultContract(2),
            FragmentCallback(this, 3)
        )
    /**
     * Replay 1 keeps the latest angle for new collectors, and 5 extra slots buffer bursts. With
     * the default suspend overflow, tryEmit returns false and drops the angle once 6 values wait
     * on a slow collector. With no collectors, tryEmit still succeeds and only the newest value is
     * replayed.
     */
    internal val orientationFlow: MutableSharedFlow<Number> = MutableSharedFlow(1, 5)
    // The device's orientation angles reach orientationFlow while the screen is resumed.
    private val orientationListener by lazy {
        object : OrientationEventListener(requireContext()) {
            override fun onOrientationChanged(orientation: Int) {
                // ORIENTATION_UNKNOWN is reported while the device lies flat. It is filtered out,
                // so only real angles (0 to 359) are emitted.
                if (orientation != ORIENTATION_UNKNOWN) orientationFlow.tryEmit(orientation)
            }
        }
    }
    private var isRequestPending: Boolean = false
    /**
     * Created on the first getOverlayController call, which also happens while cameraManager is
     * being built.
     */
    private val overlayController = lazy(DelegateAction(this, 0))
    private val scanListener = DelegateAction(this, 1)

    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View =
            inflater.inflate(R.layout.fragment_camera, container, false)
        // Every required child must exist; the first missing one is reported by its id
        var id = R.id.ad_container
        // The labelled do-while(false) is a block that any lookup can leave with break@bind. After
        // a break, id still holds the id of the view that was missing. For example, if boundsView
        // is absent, the exception names R.id.boundsView.
        bind@ do {
            // ad_container and guideline are only checked for presence and are not stored in the
            // binding.
            ViewLookup.findChildViewById<LinearLayout>(R.id.ad_container, view) ?: break@bind
            id = R.id.bottombarLayout
            val bottombarLayout = ViewLookup.findChildViewById<LinearLayout>(R.id.bottombarLayout, view) ?: break@bind
            id = R.id.boundsView
            val boundsView = ViewLookup.findChildViewById<BoundsView>(R.id.boundsView, view) ?: break@bind
            id = R.id.capture
            val capture = ViewLookup.findChildViewById<ImageView>(R.id.capture, view) ?: break@bind
            id = R.id.category_image_view
            val categoryImageView = ViewLookup.findChildViewById<CategoryImageView>(R.id.category_image_view, view) ?: break@bind
            id = R.id.categorySelector
            val categorySelector = ViewLookup.findChildViewById<CategorySelector>(R.id.categorySelector, view) ?: break@bind
            id = R.id.close
            val close = ViewLookup.findChildViewById<ImageView>(R.id.close, view) ?: break@bind
            id = R.id.credit_layout
            val creditLayout = ViewLookup.findChildViewById<CreditLayout>(R.id.credit_layout, view) ?: break@bind
            id = R.id.feature
            val feature = ViewLookup.findChildViewById<ComposeView>(R.id.feature, view) ?: break@bind
            id = R.id.finderView
            val finderView = ViewLookup.findChildViewById<CameraFinderView>(R.id.finderView, view) ?: break@bind
            id = R.id.flash
            val flash = ViewLookup.findChildViewById<ImageView>(R.id.flash, view) ?: break@bind
            id = R.id.gallery
            val gallery = ViewLookup.findChildViewById<ImageView>(R.id.gallery, view) ?: break@bind
            id = R.id.guideline
            ViewLookup.findChildViewById<Guideline>(R.id.guideline, view) ?: break@bind
            id = R.id.help
            val help = ViewLookup.findChildViewById<ImageView>(R.id.help, view) ?: break@bind
            id = R.id.mainContent
            val mainContent = ViewLookup.findChildViewById<FrameLayout>(R.id.mainContent, view) ?: break@bind
            id = R.id.noPermissionBg
            val noPermissionBg = ViewLookup.findChildViewById<ImageView>(R.id.noPermissionBg, view) ?: break@bind
            id = R.id.previewLayout
            val previewLayout = ViewLookup.findChildViewById<PreviewLayout>(R.id.previewLayout, view) ?: break@bind
            id = R.id.preview_view
            val previewView = ViewLookup.findChildViewById<PreviewView>(R.id.preview_view, view) ?: break@bind
            id = R.id.shutter
            val shutter = ViewLookup.findChildViewById<FrameLayout>(R.id.shutter, view) ?: break@bind
            id = R.id.tip_container
            val tipContainer = ViewLookup.findChildViewById<ComposeView>(R.id.tip_container, view) ?: break@bind
            id = R.id.topbarLayout
            val topbarLayout = ViewLookup.findChildViewById<LinearLayout>(R.id.topbarLayout, view) ?: break@bind
            id = R.id.zoomController
            val zoomController = ViewLookup.findChildViewById<ZoomSliderController>(R.id.zoomController, view) ?: break@bind
            // The layout root must be a ConstraintLayout, otherwise this cast throws
            // ClassCastException.
            val root = view as ConstraintLayout
            binding = FragmentCameraBinding(
                root,
                bottombarLayout, boundsView, capture, categoryImageView, categorySelector,
                close, creditLayout, feature, finderView, flash,
                gallery, help, mainContent, noPermissionBg, previewLayout,
                previewView, shutter, tipContainer, topbarLayout,
                zoomController
            )
            // Returning here leaves the whole method, so the throw below is reached only through a
            // break.
            return root
        } while (false)
        // getResourceName yields the full "package:type/entry" name, which makes the missing view
        // easy to find in the layout.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Releases the capture executor and cancels the scope once the fragment is destroyed.
        // After this point the fragment cannot serve further captures.
        executorScope.executor.value.shutdown()
        executorScope.scope.cancel(null)
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycle.addObserver(FragmentLifecycleObserver(this))
        // A zero delay still queues the runnable behind the pending layout pass, so it runs after
        // the views are measured.
        this.view?.postDelayed(LayoutRunnable(13, binding), 0)
        // The listener is installed first and insets are requested right after, so it receives the
        // current insets at once.
        ViewCompat.setOnApplyWindowInsetsListener(binding.rootView, FragmentCallback(this, 1))
        ViewCompat.requestApplyInsets(binding.rootView)
        val bottombarLayout = binding.bottombarLayout
        // The finder's safe area and the category image need the measured bar positions. If the
        // bottom bar has not been laid out yet, the work is deferred to a layout listener.
        // Otherwise it runs immediately.
        if (!bottombarLayout.isLaidOut || bottombarLayout.isLayoutRequested) bottombarLayout.addOnLayoutChangeListener(
            LayoutChangeListener(
                binding,
                this
            )
        ) else {
            // Confines the finder to the space between the top bar's bottom edge and the bottom
            // bar's top edge.
            binding.finderView.setSafePosition(
                binding.topbarLayout.bottom,
                bottombarLayout.y
            )
            binding.categoryImageView.setCategory(
                CategoryData.current,
                binding.finderView.finderRect
            )
            // Runs after the finder rect exists, because populateCategories calls
            // updateUiForCategory, which positions the category image in that rect.
            this.populateCategories()
            binding.mainContent.setOnTouchListener(FragmentTouchListener(2, this))
        }
        binding.boundsView.setOnBoundsClickListener(DelegateAction(this, 2))
        binding.help.setOnClickListener(ClickHandler(3, this))
        ClickBinder.bind(
            binding.close,
            CameraActionHandler(
                this,
                3
            )
        )
        // Without permission, the zoom slider is hidden and a static background image is loaded
        // into noPermissionBg in place of the preview. requireNotNull throws if the fragment has
        // no context.
        if (PermissionUtils.isGranted("android.permission.CAMERA")) {
            hasCameraPermission = true
            binding.zoomController.visibility = View.VISIBLE
        } else {
            binding.zoomController.visibility = View.GONE
            binding.noPermissionBg.visibility = View.VISIBLE
            binding.flash.visibility = View.VISIBLE
            binding.gallery.visibility = View.VISIBLE
            com.bumptech.glide.Glide.with(requireNotNull(
                this.context
            )).load(R.drawable.camera_no_permission).into(binding.noPermissionBg)
        }
        val context: Context = requireContext()
        cameraManager = CameraController(
            context,
            binding.previewView,
            binding.finderView,
            binding.zoomController,
            getOverlayController()
        )
        val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
        // The listener runs on the main thread once the camera provider future completes, and
        // receives cameraManager to finish the camera setup.
        cameraProviderFuture.addListener(
            LambdaRunnable(15, cameraProviderFuture, cameraManager),
            ContextCompat.getMainExecutor(context)
        )
        creditManager = CreditManager(this)
        // Needs cameraManager, so it must be built after it.
        recognitionHandler = RecognitionHandler(
            this,
            cameraManager
        )
        // The bound reference recognitionHandler::recognize captures the instance at this moment,
        // so recognitionHandler must already be assigned. Otherwise the lateinit read throws.
        scanProcessor = ImageProcessManager(
            this,
            this::startLoadingAnimation,
            this.recognitionHandler::recognize,
            this::handleResult
        )
        resultHandler = ResultHandler(this)
        binding.flash.setOnClickListener(FlashClickListener(2, this, binding))
        ClickBinder.bind(
            binding.capture,
            CameraActionHandler(
                this,
                4
            )
        )
        ClickBinder.bind(
            binding.gallery,
            CameraActionHandler(
                this,
                0
            )
        )
        // lifecycleScope follows the fragment lifecycle, not the view lifecycle, so this
        // collection is cancelled when the fragment is destroyed.
        lifecycleScope.launch {
            observeEvents(this)
        }
    }

    public override fun onResume() {
        super.onResume()
        // Orientation angles reach orientationFlow only between onResume and onPause. Enabling and
        // disabling here keeps the sensor off while the screen is paused.
        orientationListener.enable()
    }

    public override fun onPause() {
        super.onPause()
        orientationListener.disable()
    }

    public override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            // Permission is rechecked on every show, and the background and zoom slider are made
            // to match the result.
            hasCameraPermission = PermissionUtils.isGranted("android.permission.CAMERA")
            binding.noPermissionBg.visibility =
                if (!hasCameraPermission) View.VISIBLE
                else View.GONE
            binding.zoomController.visibility =
                if (hasCameraPermission) View.VISIBLE
                else View.GONE
            if (!hasCameraPermission && permissionRequestCount == 0) {
                permissionRequestCount++
                PermissionUtils.permission("android.permission.CAMERA").callback(PermissionCallback(this, false)).request()
            }
            binding.boundsView.visibility =
                if (Prefs.isBoundsViewEnabled()) View.VISIBLE
                else View.GONE
            // Preloads the reward ad only for non-VIP users with a launch count of 1 or less.
            if (Prefs.getLaunchCount() <= 1 && !VipStatus.isVip()) {
                RewardAdLoader.get(
                    AppHolder.get(),
                    "slot_vip_auto_reward"
                ).preload(AppHolder.get())
            }
            val creditManager: CreditManager = creditManager
            // The same ref is passed to CreditReward. The daily reward below is granted only if
            // the ref is still false after the widget step.
            val hasMonetizedWork = Ref.BooleanRef()
            val fragment: CameraFragment = creditManager.fragment
            val adPresenter = CreditReward(fragment, hasMonetizedWork)
            // The pending flag is cleared before granting, so a widget reward is granted once, and
            // only while RewardChecks reports it as available.
            if (CreditManager.pendingWidgetReward && RewardChecks.isAvailable()) {
                CreditManager.pendingWidgetReward = false
                adPresenter.grant("widget_reward_credit")
            }
            // 86,400,000 ms is 24 hours. For example, a last daily reward 25 hours ago triggers a
            // new grant, while one 23 hours ago does not.
            if (!hasMonetizedWork.element && System.currentTimeMillis() - Prefs.getLastDailyRewardTime() > 86400000L) adPresenter.grant(
                "daily_reward_credit"
            )
            creditManager.refresh()
            // Reattaches the surface provider that was cleared when the fragment was hidden, and
            // posts CameraRunnable after 100 ms. Any exception from either step is swallowed by
            // runCatching, so showing the fragment does not fail.
            runCatching {
                cameraManager.previewUseCase?.setSurfaceProvider(cameraManager.previewView.surfaceProvider)
                cameraManager.finderView.postDelayed(
                    CameraRunnable(
                        cameraManager,
                        1
                    ),
                    100
                )
            }
            // The overlay's hidden state always mirrors the fragment's hidden state, set here and
            // in the else branch.
            this.getOverlayController().setHidden(false)
        } else {
            // Detaching the surface provider stops frames from reaching the preview while the
            // fragment is hidden.
            cameraManager.previewUseCase?.setSurfaceProvider(null)
            this.getOverlayController().setHidden(true)
        }
    }

    fun hidePreview() {
        val previewLayout = binding.previewLayout
        previewLayout.visibility = View.GONE
        // Posts PreviewLayoutRunnable so it runs after the visibility change has been applied.
        // setPreviewVisible then also restores the bottom bar.
        previewLayout.post(PreviewLayoutRunnable(previewLayout, 1))
        setPreviewVisible(false)
    }

    fun resetFlashIcon() {
        // The flash state and the icon tint are reset together, so the icon goes back to white.
        cameraManager.resetFlash(true)
        binding.flash.imageTintList = ColorStateList.valueOf(Color.WHITE)
    }

    fun getOverlayController(): ScanOverlayState {
        // The first call creates the lazy value. The cast throws ClassCastException if
        // DelegateAction yields another type.
        return overlayController.value as ScanOverlayState
    }

    fun captureImage(processPortrait: Boolean) {
        val shutterView = binding.shutter
        val onShutterFadeEnd = ObjectHolder(12)
        shutterView.visibility = View.VISIBLE
        shutterView.alpha = 1.0f
        // Shutter effect: the overlay appears fully opaque and fades to transparent over 200 ms,
        // independent of the capture outcome.
        shutterView.animate().alpha(0.0f).setDuration(200).setListener(EndAnimatorListener(
            0,
            onShutterFadeEnd
        )).start()
        val capture = cameraManager.imageCaptureUseCase
        // processPortrait false selects computeFinderActualRect, and true selects computeOdRect.
        // The chosen function receives each captured bitmap and its Int argument to produce the
        // crop rect.
        val rectOf: (Bitmap, Int) -> Rect =
            if (!processPortrait) this::computeFinderActualRect
            else this::computeOdRect
        val onSuccess = CameraActionHandler(this, 1)
        val onFailure = CameraActionHandler(this, 2)
        val startTime = System.currentTimeMillis()
        // If the capture use case is not bound yet, onFailure runs synchronously on the calling
        // thread and no picture is taken.
        if (capture != null) {
            capture.takePicture(
                executorScope.executor.value,
                CaptureCallback(executorScope, startTime, onSuccess, onFailure, rectOf)
            )
        } else onFailure(Exception("ImageCapture not initialized"))
    }

    fun showSnapTip() {
        val category = CategoryData.current.key
        // The first FeatureCategory whose key matches the current category shows tip variant 0,
        // and the method returns right after it.
        for (feature in FeatureCategory.entries) {
            if (FeatureCategories.keyOf(feature) == category) {
                val container = binding.tipContainer
                val onDismiss = DismissAction(13)
                // An already visible tip only sets tipAlreadyShown to true and keeps its content.
                // Otherwise the tip is marked as shown in TipPrefs, so updateUiForCategory will
                // not open it again for this category.
                if (container.visibility == View.VISIBLE) {
                    GuideStateHolder.tipAlreadyShown.value = true
                } else {
                    GuideStateHolder.tipAlreadyShown.value = false
                    Analytics.logEvent("snap_tip_show")
                    TipPrefs.preferences.edit().putBoolean("scan_tips_$category", true).apply()
                    container.visibility = View.VISIBLE
                    container.setContent(
                        composableLambda(
                            1057239743,
                            TipContent(category, container, onDismiss, 0),
                            true
                        )
                    )
                }
                return
            }
        }
        // Categories outside FeatureCategory get variant 1 when the tip is already visible,
        // replacing its content, and variant 2 when it is hidden. No pref is written on this path.
        val container: ComposeView = binding.tipContainer
        val onDismiss = ObjectHolder(12)
        if (container.visibility == View.VISIBLE) container.setContent(
            composableLambda(
                1524365578,
                TipContent(category, container, onDismiss, 1),
                true
            )
        ) else {
            container.visibility = View.VISIBLE
            container.setContent(
                composableLambda(
                    -1777062943,
                    TipContent(category, container, onDismiss, 2),
                    true
                )
            )
        }
    }

    fun showPreview() {
        val previewLayout = binding.previewLayout
        previewLayout.visibility = View.VISIBLE
        // Mirrors hidePreview: the runnable is posted so it runs after the view becomes visible,
        // and the bottom bar is faded out.
        previewLayout.post(PreviewLayoutRunnable(previewLayout, 0))
        setPreviewVisible(true)
    }

    fun updateUiForCategory() {
        val currentCategory = CategoryData.current.key
        // Marks whether the current category belongs to the feature categories, before any views
        // change.
        getOverlayController().featureCategorySelected = currentCategory.isInFeatureCategories()
        binding.tipContainer.visibility = View.GONE
        // The previous category's tip is hidden and its composition disposed, so the tip does not
        // carry over to the new category.
        binding.tipContainer.disposeComposition()
        binding.categoryImageView.setCategory(
            CategoryData.current,
            binding.finderView.finderRect
        )
        // The 300 ms transition targets only the category selector and the top bar. It must start
        // before the view changes below so that they are animated.
        TransitionManager.beginDelayedTransition(
            binding.rootView,
            AutoTransition().apply {
                this.setDuration(300)
                intArrayOf(R.id.categorySelector, R.id.topbarLayout).forEach {
                    this.addTarget(it)
                }
            }
        )

        // Document and Translation get no finder frame, Homework gets CORNER_HORIZONTAL, and every
        // other category gets CORNERS_ONLY.
        if (currentCategory != FeatureCategories.keyOf(FeatureCategory.Document) && currentCategory != FeatureCategories.keyOf(
                FeatureCategory.Translation
            )
        ) {
            if (currentCategory == FeatureCategories.keyOf(FeatureCategory.Homework)) binding.finderView.setFinderStyle(
                FinderStyle.CORNER_HORIZONTAL
            ) else binding.finderView.setFinderStyle(FinderStyle.CORNERS_ONLY)
        } else binding.finderView.setFinderStyle(FinderStyle.NONE)
        // Feature categories show help and open the tip until its "scan_tips_<key>" flag is set.
        // "plant" and "animal" show only help. All other categories hide help. The feature view is
        // hidden in every case.
        val shouldShowScanTip = currentCategory.isInFeatureCategories()
        if (shouldShowScanTip) {
            binding.help.visibility = View.VISIBLE
            binding.feature.visibility = View.GONE
            if (!TipPrefs.preferences.getBoolean("scan_tips_$currentCategory", false)) showSnapTip()
        } else {
            if (CategoryData.current.key != "plant" && CategoryData.current.key != "animal") {
                binding.help.visibility = View.GONE
                binding.feature.visibility = View.GONE
            } else {
                binding.help.visibility = View.VISIBLE
                binding.feature.visibility = View.GONE
            }
        }
        // For Translation, the extra work is posted to the finder so that it runs after this
        // layout change.
        if (CategoryData.current.key == FeatureCategories.keyOf(FeatureCategory.Translation)) binding.finderView.post(
            LambdaRunnable(
                14,
                binding,
                this
            )
        )
    }

    private fun setPreviewVisible(visible: Boolean) {
        val bottombarLayout = binding.bottombarLayout
        // The bottom bar fades out while the preview is shown and back in when it is hidden.
        binding.previewLayout.visibility = if (visible) View.VISIBLE else View.GONE
        // The bottom bar fades out while the preview is visible and fades back in when it is
        // hidden.
        if (visible) bottombarLayout.animate().alpha(0.0f).start()
        else bottombarLayout.animate().alpha(1.0f).start()
    }

    fun populateCategories() {
        val categoryListDefinition = CategoryConfig.get()
        val rawCategories = ArrayList<CategoryData>()
        // Flattens every group's items in order into one list, then sorts them with the
        // FragmentAction(9) comparator.
        for (group in categoryListDefinition.groups) {
            rawCategories.addAll(
                group.items.map { item ->
                    CategoryData(
                        item.key,
                        item.icon,
                        item.name
                    )
                }
            )
        }
        val comparator = FragmentAction(9)
        val sortedCategories = rawCategories.sortedWith(comparator)
        // Categories with the key "qrcode" are dropped from the selector list.
        val nonQrCategories = ArrayList<CategoryData>().also { list ->
            for (categoryData in sortedCategories) if (categoryData.key != "qrcode") list.add(
                categoryData
            )
        }
        val chatCategory = CategoryDataLoader.load(requireContext())

        val insertIndex = categoryListDefinition.insertIndex
        // ArrayList.add(index, item) accepts 0 up to the list size. For example, with 5 remaining
        // categories, an insertIndex of 6 throws IndexOutOfBoundsException.
        nonQrCategories.add(insertIndex, chatCategory)

        // updateUiForCategory runs before the selector receives the list, so the finder, help and
        // tip already match CategoryData.current.
        updateUiForCategory()
        binding.categorySelector.setCategories(
            nonQrCategories,
            CategoryData.current.key,
            CategoriesCallback(2, this)
        )
    }

    fun showDemoTipIfNeeded() {
        // Reads the flag from the "pref_scanner" file. The flag is written before the tip is
        // shown, so the demo is not started twice from this call path.
        if (!AppHolder.get().getSharedPreferences("pref_scanner", Context.MODE_PRIVATE)
                .getBoolean("shown_demo_tip", false)
        ) {
            Prefs.putBoolean(AppHolder.get(), "shown_demo_tip", true)
            binding.gallery.setImageResource(R.drawable.ic_demo_scan)
            binding.gallery.postDelayed(DemoTipRunnable(this, 0), 100)
            // setOnClickListener replaces any listener previously set on gallery this way, so
            // gallery taps go to the demo handler after this call.
            binding.gallery.setOnClickListener(DemoTipClickListener(this))
        }
    }
}
