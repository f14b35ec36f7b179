/*
 * Runs the paywall screen: it shows the configured plans, a rotating background image and purchase
 * and restore buttons, and then launches billing for the chosen plan. onCreate queries product
 * details and collects the billing plans flow, which feeds refreshPlans. refreshPlans fills the
 * plans list and selectedIndex, which updateButtons and onPurchaseClicked then read. Back presses
 * go through three steps in turn: a special offer, then a retention dialog, then an optional
 * camera launch before finishing. popHandled and purchaseInProgress are shared flags that stop
 * shouldShowVipDialog from offering the dialog again once an offer was tried or a purchase was
 * started.
 */
package qr.barcode.scanner.activity

import all.qrcodescanner.barcode.qrcode.scanner.R
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.core.os.bundleOf
import app.camera.Analytics
import app.camera.AnimationEndListener
import app.camera.AppHolder
import app.camera.CategoryDataLoader
import app.camera.ClickDebouncer
import app.camera.DialogHelper
import app.camera.PayWallConfig
import app.camera.PaymentConfig
import app.camera.PaywallTypes
import app.camera.Plan
import app.camera.PlanAdapter
import app.camera.PlansCollector
import app.camera.PostedTask
import app.camera.Prefs
import app.camera.RemoteConfig
import app.camera.RestoreAction
import app.camera.RewardAdLoader
import app.camera.RootPostTask
import app.camera.SpecialOfferHelper
import app.camera.TopSmoothScroller
import app.camera.TrialPlan
import app.camera.VipBinding
import app.camera.VipClickListener
import app.camera.VipStateCollector
import app.camera.VipStatus
import app.camera.WindowHelper
import com.bumptech.glide.Glide
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import qr.barcode.scanner.billing.BillingManager
import qr.barcode.scanner.data.category.CategoryData

class VipActivity : BaseActivity() {
    lateinit var binding: VipBinding
    /**
     * Set only in onPurchaseClicked and not cleared anywhere here, so after the first purchase tap
     * this activity never offers the back-press dialog.
     */
    private var purchaseInProgress = false
    private lateinit var billingProvider: BillingManager
    /**
     * Becomes true once a special offer or the retention dialog has been tried, which makes
     * shouldShowVipDialog return false from then on.
     */
    private var popHandled = false
    private var openCameraAfterFinish = false
    /**
     * Posted 3000 ms after creation and removed when a purchase starts or the activity is
     * destroyed.
     */
    private var pulseTask: Runnable? = null
    private lateinit var payWallConfig: PayWallConfig
    /**
     * Chooses the adapter mode, the list orientation and whether updateButtons can show free-trial
     * text.
     */
    private var isVerticalLayout = true
    val plans = ArrayList<Plan>()
    /**
     * -1 means nothing is selected; getOrNull turns any out-of-range index into a null plan.
     */
    var selectedIndex: Int = -1
    /**
     * Only overwritten when a plan with trial days is found, so it keeps its value across
     * refreshes whose plans have no trial.
     */
    var trialPlanIndex: Int = -1
    private var fromSource = "unknown"
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = VipBinding.inflate(layoutInflater)
        setContentView(binding.root)

        fromSource = intent.getStringExtra("all.qrcodescanner.barcode.qrcode.scanner.extra_from") ?: "unknown"
        openCameraAfterFinish = intent.getBooleanExtra("openCameraAfterFinish", false)

        billingProvider = BillingManager.getInstance(this)
        payWallConfig = PayWallConfig.current()
        isVerticalLayout = payWallConfig.layout == "vertical"
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.setNavigationBarColor(Color.TRANSPARENT)
        // A count above zero means the paywall was shown before. The first showing gets a black
        // navigation bar and a dimmed close button with its own background.
        if (Prefs.getVipDialogPopCount() > 0) {
            WindowHelper.setup(this)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.setNavigationBarColor(Color.BLACK)
            binding.close.alpha = 0.7f
            binding.close.background = getDrawable(R.drawable.bg_vip_close_button)
        }
        // Mode 1 is passed for the vertical layout and 0 for the horizontal one, matching the
        // orientation set next.
        binding.vipPlans.adapter =
            if (isVerticalLayout) PlanAdapter(this, 1) else PlanAdapter(
                this,
                0,
            )
        binding.vipPlans.layoutManager = LinearLayoutManager(this, if (isVerticalLayout) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL, false)

        var imgUrl = RemoteConfig.getString("vip_background_image")
        if (imgUrl.isEmpty()) {
            imgUrl = "file:///android_asset/vip/vip_img1.webp"
        }
        // Several URLs are separated by ';' and rotate by pop count. For "a;b;c" with a count of
        // 4, 4 % 3 = 1 picks "b".
        val imageUrlList = imgUrl.split(';')
        val imageUrl = imageUrlList[(Prefs.getVipDialogPopCount() % imageUrlList.size).toInt()]
        // Falls back to the bundled image when the remote one fails to load.
        val request = Glide.with(this)
            .load(imageUrl)
        request.error(request.clone().load("file:///android_asset/vip/vip_img1.webp"))
            .into(binding.vipAnimation)

        binding.trialSwitch.setOnClickListener(VipClickListener(this, 0))
        binding.close.setOnClickListener(VipClickListener(this, 1))
        binding.purchaseLayout.setOnClickListener(VipClickListener(this, 2))

        binding.restore.visibility = if (VipStatus.isVip()) View.GONE else View.VISIBLE
        binding.restore.paintFlags = binding.restore.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // Restore taps pass through a debouncer with a 3000 ms window and its own LongRef.
        binding.restore.setOnClickListener(
            ClickDebouncer(Ref.LongRef(), 3000L, RestoreAction(24, this)),
        )

        WindowHelper.fitSystemWindows(binding.root)
        val unlockText = binding.unlock.text?.toString() ?: ""
        val allFeaturesText = binding.allFeatures.text?.toString() ?: ""
        // Smaller headline when both parts together are too long.
        if (unlockText.length + allFeaturesText.length > 22) {
            binding.unlock.textSize = 22f
            binding.allFeatures.textSize = 22f
        }
        // Posting defers this task until the root view has been attached and laid out.
        binding.root.post(RootPostTask(this, 0))
        setupStatusBar()
        setupNavigationBar()

        popHandled = false

        // The two product queries run one after the other in a single coroutine.
        lifecycleScope.launch {
            billingProvider.queryProductDetails(PaymentConfig.instance().subsProductId, "vip_setup")
            billingProvider.queryProductDetails(PaymentConfig.instance().inAppProductId, "vip_setup")
        }
        lifecycleScope.launch {
            // The stored pop count is raised by one each time onCreate runs, before the plans flow
            // is collected.
            Prefs.putLong(AppHolder.get(), "vip_dialog_pop_cnt", Prefs.getVipDialogPopCount() + 1, false)
            billingProvider.plansFlow.collect(PlansCollector(9, this@VipActivity))
        }
        if (shouldShowVipDialog()) {
            // The reward ad is preloaded only when a back press would open the retention dialog.
            RewardAdLoader.get(this, "slot_vip_auto_reward").load(this)
        }
        Analytics.logEvent("vip_dialog_show", bundleOf("from" to fromSource))

        pulseTask = PostedTask(13, binding.purchaseLayout, this)
        handler.postDelayed(pulseTask!!, 3000L)
        lifecycleScope.launch {
            // The ref is created outside repeatOnLifecycle, so the collector sees the same last
            // VIP state each time the block restarts on resume.
            val lastVip = Ref.BooleanRef()
            lastVip.element = VipStatus.isVip()
            // Collection runs only while the activity is resumed; it is cancelled on pause and
            // started again on resume.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                billingProvider.vipFlow.collect(VipStateCollector(6, lastVip, this@VipActivity))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        pulseTask?.let { handler.removeCallbacks(it) }
    }

    override fun onResume() {
        super.onResume()

        // The paying overlay is hidden whenever the screen returns to the foreground.
        binding.payingLayout.visibility = View.GONE
        // The entry offer is shown only when the remote position is "vip_enter" and pickPaywall
        // found an offer.
        pickPaywall()?.let { newPaywall ->
            if (specialOfferPos == "vip_enter") {
                popSpecialOffer("vip_enter", newPaywall)
            }
        }
    }

    /**
     * The order comes from payWallConfig.planIds, and ids missing from plansMap are skipped. The
     * default plan and the trial switch flag also come from that field, even when a special
     * offer's plan map is passed in. For example, ids [a,b,c] with a map holding only a and c give
     * [a,c]; the size 2 ≠ 3 is then logged as an error.
     */
    fun refreshPlans(plansMap: LinkedHashMap<String, Plan>, regenPlans: Boolean) {
        plans.clear()
        for (id in payWallConfig.planIds) {
            plansMap[id]?.let { plan -> plans.add(plan) }
        }
        binding.loading.visibility = View.GONE
        Prefs.putLong(AppHolder.get(), "vip_dialog_last_pop_time", System.currentTimeMillis(), false)
        plans.forEachIndexed { index, plan ->
            if (plan.planId == payWallConfig.defaultPlanId) {
                // When regenerated, the default plan is always selected. Otherwise an existing
                // selection is kept while it is still in range: for example, selectedIndex 2 with
                // two plans falls back to the default index. If the default id is absent, the
                // selection is left unchanged.
                if (regenPlans) {
                    selectedIndex = index
                } else {
                    if (selectedIndex < 0 || selectedIndex >= plans.size) {
                        selectedIndex = index
                    }
                }
            }
            if (plan.freeTrialDays() > 0) {
                trialPlanIndex = index
            }
        }
        binding.trialLayout.visibility =
            if (trialPlanIndex >= 0 && payWallConfig.showTrialSwitch != false) View.VISIBLE else View.GONE
        binding.vipPlans.adapter?.notifyDataSetChanged()
        if (regenPlans) {
            // The layout animation plays only for regenerated lists, as set up in popSpecialOffer.
            binding.vipPlans.scheduleLayoutAnimation()
        }
        updateButtons()

        // The list scrolls to the selection only when it is a valid index.
        if (selectedIndex >= 0 && selectedIndex < plans.size) {
            (binding.vipPlans.layoutManager as? LinearLayoutManager)?.startSmoothScroll(
                TopSmoothScroller(binding.vipPlans.context, 1).also {
                    it.targetPosition = selectedIndex
                },
            )
        }
        if (plans.size != payWallConfig.planIds.size) {
            Analytics.logEvent(
                "vip_dialog_error",
                bundleOf("from" to fromSource, "msg" to "wrong config"),
            )
        }
    }

    override fun onBackPressed() {
        pickPaywall()?.let { newPaywall ->
            if (specialOfferPos == "vip_back") {
                // If the offer is not shown, the method falls through, but popHandled is already
                // true, so the dialog step below is skipped.
                if (popSpecialOffer("vip_back", newPaywall)) {
                    return
                }
            }
        }
        if (shouldShowVipDialog()) {
            DialogHelper.showDialog(this, "vip_dialog")
            popHandled = true
            return
        }

        if (openCameraAfterFinish) {
            Analytics.logEvent("start_camera_after_welcome")
            Intent(this, CameraActivity::class.java).run {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                // Category data is loaded before the camera activity starts; the intent reuses an
                // existing camera instance on top of the stack.
                CategoryData.current = CategoryDataLoader.load(this@VipActivity)
                startActivity(this)
            }
        }
        super.onBackPressed()
    }

    // Shows the special offer paywall; once tried, the back-press dialog is not offered again.
    private fun popSpecialOffer(pos: String, newPaywall: PayWallConfig): Boolean {
        val res = SpecialOfferHelper.show(this, pos, newPaywall) {
            lifecycleScope.launch {
                val isVertical = newPaywall.layout == "vertical"
                // The adapter and layout manager are rebuilt only when the offer's orientation
                // differs from the current one.
                if (isVertical != isVerticalLayout) {
                    isVerticalLayout = isVertical
                    binding.vipPlans.adapter =
                        if (isVertical) PlanAdapter(
                            this@VipActivity,
                            1,
                        ) else PlanAdapter(this@VipActivity, 0)
                    binding.vipPlans.layoutManager =
                        LinearLayoutManager(this@VipActivity, if (isVerticalLayout) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL, false)
                }
                val controller =
                    AnimationUtils.loadLayoutAnimation(this@VipActivity, R.anim.recyclerview_layout_animation)
                binding.vipPlans.layoutAnimation = controller
                // Passing true resets the selection to the default plan and plays the layout
                // animation.
                refreshPlans(newPaywall.planMap(), true)
            }
        }
        popHandled = true
        return res
    }

    /**
     * Checks are made in priority order: no offer for VIP users, none for welcome sources when the
     * offer position is "vip_enter", then a non-empty special offer, then the loyal-user offer
     * (only on the default paywall with the loyal flag set), and otherwise null.
     */
    fun pickPaywall(): PayWallConfig? {
        if (VipStatus.isVip()) {
            return null
        }
        if (fromSource.startsWith("welcome") && specialOfferPos == "vip_enter") return null
        if (!PayWallConfig.isEmpty(PayWallConfig.specialOffer())) {
            return PayWallConfig.specialOffer()
        }
        if (PayWallConfig.current() == PaywallTypes.forName("default")
            && !PayWallConfig.isEmpty(PayWallConfig.loyalUserOffer())
        ) {
            if (AppHolder.get().getSharedPreferences("pref_scanner", Context.MODE_PRIVATE).getBoolean("is_loyal_user", false)) {
                return PayWallConfig.loyalUserOffer()
            }
        }
        return null
    }

    fun updateButtons() {
        val plan = plans.getOrNull(selectedIndex)
        // Elvis binds tighter than ">", so a null plan reads as 0 trial days and the switch is not
        // selected.
        binding.trialSwitch.isSelected = plan?.freeTrialDays() ?: 0 > 0
        var showFreeTrial = plan?.freeTrialDays() ?: 0 > 0
        // Free-trial text can appear only in the horizontal layout; the vertical layout always
        // shows the continue label.
        if (!isVerticalLayout) {
        } else {
            showFreeTrial = false
        }

        binding.pricePhaseDetail.visibility = if (showFreeTrial) View.VISIBLE else View.GONE
        if (showFreeTrial) {
            // For example, a plan with 7 trial days fills the free_trial_days string with 7, and
            // the detail line shows the plan's price and billing period.
            binding.purchase.text = getString(R.string.free_trial_days, plan?.freeTrialDays())
            binding.pricePhaseDetail.text =
                getString(R.string.free_trial_billing_price_detail, plan?.formattedPrice(), plan?.billingPeriod)
        } else {
            binding.purchase.text = getString(R.string.continue_use)
        }
        // With no plan selected, the cancel terms keep their previous text.
        if (plan != null) {
            binding.cancelTerms.text =
                getString(if (plan.freeTrialDays() > 0) R.string.vip_cancel_terms_free_trial else R.string.vip_cancel_terms)
        }
    }

    fun buyPlan(plan: Plan?) {
        // The coroutine runs on an IO scope that is not tied to the activity lifecycle. The
        // analytics event is logged after the launch call and records the billing connection
        // state.
        CoroutineScope(Dispatchers.IO).launch {
            // Subscription plans go through the subscription flow, other plans through a one-time purchase.
            if (plan == null) {
                // With no plan, the configured subscription product and base plan are bought with
                // no offer token.
                billingProvider.launchSubscription(
                    this@VipActivity,
                    PaymentConfig.instance().subsProductId,
                    PaymentConfig.instance().subsBasePlanId,
                    fromSource,
                    null,
                )
            } else if (plan is TrialPlan) {
                billingProvider.launchSubscription(
                    this@VipActivity,
                    plan.productId,
                    plan.planId,
                    fromSource,
                    plan.offerToken(),
                )
            } else {
                billingProvider.launchPurchase(this@VipActivity, plan.productId, fromSource)
            }
            Analytics.logEvent(
                "vip_dialog_go",
                bundleOf(
                    "from" to fromSource,
                    "result" to plan?.planId,
                    "offer" to plan?.offerToken(),
                    "msg" to "svc_connect_${billingProvider.connectionState()}",
                ),
            )
        }
    }

    /**
     * Marks the purchase as started and stops the pending pulse. A null selection buys the default
     * subscription at once.
     */
    fun onPurchaseClicked() {
        purchaseInProgress = true
        binding.payingLayout.visibility = View.VISIBLE
        pulseTask?.let { handler.removeCallbacks(it) }
        val plan = plans.getOrNull(selectedIndex)
        if (plan == null) {
            buyPlan(null)
            return
        }
        // A trial plan plays its animation up to half progress, and the listener receives the plan
        // for the purchase. Other plans hide the overlay and are bought immediately.
        var useAnimate = plan is TrialPlan && plan.freeTrialDays() > 0
        binding.payingLayout.visibility = if (useAnimate) View.VISIBLE else View.GONE
        if (useAnimate) {
            binding.freeTrialAnimation.playAnimation()
            binding.freeTrialAnimation.setMaxProgress(0.5f)
            binding.freeTrialAnimation.removeAllAnimatorListeners()
            binding.freeTrialAnimation.addAnimatorListener(AnimationEndListener(1, this, plan))
            return
        }
        buyPlan(plan)
    }

    fun shouldShowVipDialog(): Boolean {
        // All conditions must hold: no dialog or offer tried yet, a shown-before count, not VIP,
        // no purchase started, and a source outside the four excluded prefixes. For example,
        // fromSource "welcome_x" always returns false.
        return !popHandled && Prefs.getVipDialogPopCount() > 0 && !VipStatus.isVip() && !purchaseInProgress &&
            !fromSource.startsWith("reward_dialog") &&
            !fromSource.startsWith("welcome") &&
            !fromSource.startsWith("deep_learn") &&
            !fromSource.startsWith("first_anyscan_pop")
    }

    companion object {
        @JvmField
        val specialOfferPos: String =
            RemoteConfig.getString("conf_special_offer_pos").ifEmpty { "vip_back" }
    }
}
