/*
 * Shows a bottom-sheet offer for one plan and can use either of two layouts, chosen by layoutId.
 * The caller must set the public plan field before onCreate runs; without it, onCreate dismisses
 * the sheet and records a non-fatal exception to Crashlytics. onViewCreated looks up the required
 * views of the chosen layout and hands them to setupViews. setupViews starts the offer countdown
 * from the paywall config, writes price texts that depend on the plan's kind, and wires the
 * purchase button, close button and a VIP-state collector that closes the sheet. onDismiss cancels
 * the countdown and runs onDismissAction, so the timer created in setupViews lives only as long as
 * the sheet.
 */
package qr.barcode.scanner.fragment;

import all.qrcodescanner.barcode.qrcode.scanner.R;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwnerKt;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.camera.Action;
import app.camera.BaseBottomSheetFragment;
import app.camera.CoroutineLauncher;
import app.camera.IndexedClickListener;
import app.camera.MaxHeightRunnable;
import app.camera.OfferCountDownTimer;
import app.camera.PayWallConfig;
import app.camera.PaywallRepository;
import app.camera.Plan;
import app.camera.ScannerAppProvider;
import app.camera.TextViewUtil;
import app.camera.TrialPlan;
import app.camera.ViewLookup;
import com.blankj.utilcode.util.SizeUtils;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import qr.barcode.scanner.ScannerApp;
import qr.barcode.scanner.billing.BillingManager;
import qr.barcode.scanner.view.ShaderButton;

public final class OfferDialogFragment extends BaseBottomSheetFragment {
    /**
     * Checked for null in onCreate and onViewCreated, and read twice more in setupViews. If it is
     * null when setupViews runs, Kotlin's uninitialized-property exception is thrown.
     */
    public Plan plan;
    /**
     * Read from PaywallRepository once, when the fragment is constructed. If it is null,
     * setupViews skips the whole countdown section, and the timer views keep whatever visibility
     * the layout gives them.
     */
    public PayWallConfig offerState = PaywallRepository.getConfig();
    /**
     * Fetched in the constructor from the application instance. setupViews collects its VIP flow
     * to close the sheet once the user is VIP.
     */
    public final BillingManager billingManager;
    /**
     * Optional callback that onDismiss invokes after cancelling the timer. It stays null unless a
     * caller sets it.
     */
    public Action onDismissAction;
    /**
     * Assigned only when setupViews finds time left greater than zero. Otherwise it stays null and
     * onDismiss has nothing to cancel.
     */
    public OfferCountDownTimer countDownTimer;
    public String source = "unknown";
    /**
     * Defaults to the discount layout. onViewCreated handles only the discount and special-offer
     * layouts; any other ID leaves every view unbound and sets no listeners.
     */
    public int layoutId = R.layout.dialog_discount_offer;

    public OfferDialogFragment() {
        // ScannerAppProvider.get() runs inside the no-argument constructor. That constructor is
        // also the one Android uses to re-create a fragment, so the provider must already return
        // the app whenever the fragment is instantiated.
        ScannerApp app = ScannerAppProvider.get();
        this.billingManager = BillingManager.Companion.getInstance(app);
    }

    /**
     * These three overrides supply the sizing and layout that BaseBottomSheetFragment asks for.
     * getLayoutId returns the mutable layoutId, so a different layout must be chosen before the
     * base class reads it.
     */
    @Override
    public final float getSizeRatio() {
        return 0.8f;
    }

    @Override
    public final int getSizeMode() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public final int getLayoutId() {
        return this.layoutId;
    }

    // Binds the views of the current layout; a missing view throws like generated view binding does.
    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        // Kotlin's parameter check throws at once if the framework passes a null view.
        Intrinsics.checkNotNullParameter(view, "view");
        // Without a plan nothing is bound and no listeners are set; onCreate() reports this case.
        if (this.plan == null) {
            return;
        }
        // The discount layout skips this block and is bound by the code after it. The
        // special-offer layout is bound inside this block.
        int layout = this.layoutId;
        if (layout != R.layout.dialog_discount_offer) {
            if (layout == R.layout.dialog_special_offer) {
                // Views are looked up one by one, in a fixed order. The first one that is missing
                // throws a NullPointerException naming its resource, so a layout edit fails at
                // once on first display.
                View actionLayoutView = ViewLookup.findChildViewById(R.id.actionLayout, view);
                if (actionLayoutView == null) {
                    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.actionLayout)));
                }
                // Casts like this one keep no reference to the view; they only require that the
                // view exists and has the expected type. A view of the wrong class throws
                // ClassCastException. The actionLayout, bottomLayout, divider, planContentLayout
                // and topLayout views are checked this way and are never used afterwards.
                if (((ConstraintLayout) actionLayoutView) != null) {
                    View bottomLayoutView = ViewLookup.findChildViewById(R.id.bottomLayout, view);
                    if (bottomLayoutView != null) {
                        if (((ConstraintLayout) bottomLayoutView) != null) {
                            View closeView = ViewLookup.findChildViewById(R.id.close, view);
                            if (closeView != null) {
                                ImageView imageView = (ImageView) closeView;
                                View containerView = ViewLookup.findChildViewById(R.id.container, view);
                                if (containerView != null) {
                                    ConstraintLayout constraintLayout = (ConstraintLayout) containerView;
                                    if (((ImageView) ViewLookup.findChildViewById(R.id.divider, view)) != null) {
                                        View animationView = ViewLookup.findChildViewById(R.id.freeTrialAnimation, view);
                                        if (animationView != null) {
                                            LottieAnimationView lottieAnimationView = (LottieAnimationView) animationView;
                                            View enableMsgView = ViewLookup.findChildViewById(R.id.freeTrialEnableMsg, view);
                                            if (enableMsgView != null) {
                                                TextView freeTrialEnableMsg = (TextView) enableMsgView;
                                                View highlightView = ViewLookup.findChildViewById(R.id.highlightPrice, view);
                                                if (highlightView != null) {
                                                    TextView highlightPrice = (TextView) highlightView;
                                                    View payingView = ViewLookup.findChildViewById(R.id.payingLayout, view);
                                                    if (payingView != null) {
                                                        RelativeLayout relativeLayout = (RelativeLayout) payingView;
                                                        View planContentView = ViewLookup.findChildViewById(R.id.planContentLayout, view);
                                                        if (planContentView != null) {
                                                            if (((LinearLayout) planContentView) != null) {
                                                                View purchaseView = ViewLookup.findChildViewById(R.id.purchase, view);
                                                                if (purchaseView != null) {
                                                                    TextView purchase = (TextView) purchaseView;
                                                                    View purchaseLayoutView = ViewLookup.findChildViewById(R.id.purchaseLayout, view);
                                                                    if (purchaseLayoutView != null) {
                                                                        // Here the purchase button is a ShaderButton, yet it
                                                                        // is passed to setupViews as its FrameLayout
                                                                        // parameter. That compiles only because ShaderButton
                                                                        // is a FrameLayout subclass.
                                                                        ShaderButton shaderButton = (ShaderButton) purchaseLayoutView;
                                                                        View timerLeftView = ViewLookup.findChildViewById(R.id.timerLeft, view);
                                                                        if (timerLeftView != null) {
                                                                            TextView timerLeft = (TextView) timerLeftView;
                                                                            View timerTextView = ViewLookup.findChildViewById(R.id.timerText, view);
                                                                            if (timerTextView != null) {
                                                                                TextView timerText = (TextView) timerTextView;
                                                                                if (((ConstraintLayout) ViewLookup.findChildViewById(R.id.topLayout, view)) != null) {
                                                                                    View totalPriceView = ViewLookup.findChildViewById(R.id.totalPrice, view);
                                                                                    if (totalPriceView != null) {
                                                                                        // The root view itself is cast to FrameLayout and
                                                                                        // passed as dimView, so each layout's root must be a
                                                                                        // FrameLayout or this cast throws.
                                                                                        setupViews(timerText, timerLeft, highlightPrice, (TextView) totalPriceView, shaderButton, purchase, constraintLayout, relativeLayout, freeTrialEnableMsg, lottieAnimationView, imageView, (FrameLayout) view);
                                                                                        return;
                                                                                    }
                                                                                    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.totalPrice)));
                                                                                }
                                                                                throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.topLayout)));
                                                                            }
                                                                            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.timerText)));
                                                                        }
                                                                        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.timerLeft)));
                                                                    }
                                                                    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.purchaseLayout)));
                                                                }
                                                                throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.purchase)));
                                                            }
                                                            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.planContentLayout)));
                                                        }
                                                        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.planContentLayout)));
                                                    }
                                                    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.payingLayout)));
                                                }
                                                throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.highlightPrice)));
                                            }
                                            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.freeTrialEnableMsg)));
                                        }
                                        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.freeTrialAnimation)));
                                    }
                                    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.divider)));
                                }
                                throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.container)));
                            }
                            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.close)));
                        }
                        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.bottomLayout)));
                    }
                    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.bottomLayout)));
                }
                throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.actionLayout)));
            }
            // Reached only for a layoutId that is neither known layout. Nothing is bound and no
            // listeners are set.
            return;
        }
        // The discount layout needs the same views as the special-offer one, with two differences.
        // It checks contentLayout and topImage instead of actionLayout, divider and topLayout, and
        // its purchaseLayout is a plain FrameLayout.
        View bottomLayoutView = ViewLookup.findChildViewById(R.id.bottomLayout, view);
        if (bottomLayoutView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.bottomLayout)));
        }
        if (((ConstraintLayout) bottomLayoutView) != null) {
            View closeView = ViewLookup.findChildViewById(R.id.close, view);
            if (closeView != null) {
                ImageView imageView = (ImageView) closeView;
                View containerView = ViewLookup.findChildViewById(R.id.container, view);
                if (containerView != null) {
                    ConstraintLayout constraintLayout = (ConstraintLayout) containerView;
                    if (((ConstraintLayout) ViewLookup.findChildViewById(R.id.contentLayout, view)) != null) {
                        View animationView = ViewLookup.findChildViewById(R.id.freeTrialAnimation, view);
                        if (animationView != null) {
                            LottieAnimationView lottieAnimationView = (LottieAnimationView) animationView;
                            View enableMsgView = ViewLookup.findChildViewById(R.id.freeTrialEnableMsg, view);
                            if (enableMsgView != null) {
                                TextView freeTrialEnableMsg = (TextView) enableMsgView;
                                View highlightView = ViewLookup.findChildViewById(R.id.highlightPrice, view);
                                if (highlightView != null) {
                                    TextView highlightPrice = (TextView) highlightView;
                                    View payingView = ViewLookup.findChildViewById(R.id.payingLayout, view);
                                    // Unlike the nested checks around it, this one tests for null
                                    // first and throws; then the code carries on flat.
                                    if (payingView == null) {
                                        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.payingLayout)));
                                    }
                                    RelativeLayout relativeLayout = (RelativeLayout) payingView;
                                    View planContentView = ViewLookup.findChildViewById(R.id.planContentLayout, view);
                                    if (planContentView != null) {
                                        if (((LinearLayout) planContentView) != null) {
                                            View purchaseView = ViewLookup.findChildViewById(R.id.purchase, view);
                                            if (purchaseView != null) {
                                                TextView purchase = (TextView) purchaseView;
                                                View purchaseLayoutView = ViewLookup.findChildViewById(R.id.purchaseLayout, view);
                                                if (purchaseLayoutView != null) {
                                                    FrameLayout frameLayout = (FrameLayout) purchaseLayoutView;
                                                    View timerLeftView = ViewLookup.findChildViewById(R.id.timerLeft, view);
                                                    if (timerLeftView != null) {
                                                        TextView timerLeft = (TextView) timerLeftView;
                                                        View timerTextView = ViewLookup.findChildViewById(R.id.timerText, view);
                                                        if (timerTextView != null) {
                                                            TextView timerText = (TextView) timerTextView;
                                                            if (((ImageView) ViewLookup.findChildViewById(R.id.topImage, view)) != null) {
                                                                View totalPriceView = ViewLookup.findChildViewById(R.id.totalPrice, view);
                                                                if (totalPriceView != null) {
                                                                    // Both layouts end in the same setupViews call, so
                                                                    // all text, timer and listener logic is shared.
                                                                    setupViews(timerText, timerLeft, highlightPrice, (TextView) totalPriceView, frameLayout, purchase, constraintLayout, relativeLayout, freeTrialEnableMsg, lottieAnimationView, imageView, (FrameLayout) view);
                                                                    return;
                                                                }
                                                                throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.totalPrice)));
                                                            }
                                                            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.topImage)));
                                                        }
                                                        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.timerText)));
                                                    }
                                                    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.timerLeft)));
                                                }
                                                throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.purchaseLayout)));
                                            }
                                            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.purchase)));
                                        }
                                        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.planContentLayout)));
                                    }
                                    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.planContentLayout)));
                                }
                                throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.highlightPrice)));
                            }
                            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.freeTrialEnableMsg)));
                        }
                        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.freeTrialAnimation)));
                    }
                    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.contentLayout)));
                }
                throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.container)));
            }
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.close)));
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.bottomLayout)));
    }

    /**
     * timer shows the end time and timerLeft the live countdown. dimView is the root view.
     */
    public final void setupViews(TextView timer, TextView timerLeft, TextView highlightPrice, TextView totalPrice, FrameLayout layoutPurchase, TextView purchaseLabel, ConstraintLayout container, RelativeLayout layoutPaying, TextView freeTrialEnableMsg, LottieAnimationView lottieAnimationView, ImageView imageView, View dimView) {
        // All of the timer setup depends on this config. When it is null, the countdown never
        // starts and countDownTimer stays null.
        PayWallConfig payWallConfig = this.offerState;
        if (payWallConfig != null) {
            String payEndTime = payWallConfig.endTime;
            // The config is passed to PaywallRepository.update before getTimeLeft, which takes no
            // argument, so the time left is read only after the repository has received this
            // config.
            PaywallRepository.update(payWallConfig);
            // The end-time text is shown as given, whether or not any time is left.
            timer.setText(payEndTime);
            long timeLeft = PaywallRepository.getTimeLeft();
            // With no time left the countdown is hidden.
            // The end-time label is also hidden, but only when endTime is empty, so endTime must
            // not be null on this path.
            if (timeLeft > 0) {
                timerLeft.setVisibility(View.VISIBLE);
                // The timer counts down from timeLeft and writes into timerLeft. It is kept in
                // countDownTimer so that onDismiss can cancel it, and it stops updating the view
                // once the sheet closes.
                OfferCountDownTimer offerTimer = new OfferCountDownTimer(timeLeft, timerLeft, 0);
                this.countDownTimer = offerTimer;
                offerTimer.start();
            } else {
                timerLeft.setVisibility(View.GONE);
                if (payEndTime.length() == 0) {
                    timer.setVisibility(View.GONE);
                }
            }
        }
        // onViewCreated calls setupViews only after checking plan, so this throw is reached only
        // if setupViews is called some other way or plan is cleared in between.
        Plan plan = this.plan;
        if (plan == null) {
            Intrinsics.throwUninitializedPropertyAccessException("plan");
            throw null;
        }
        // A TrialPlan takes one of three branches, checked in order: trial days greater than zero,
        // then an intro offer, then a plain subscription. So a plan that has both trial days and
        // an intro offer shows only the trial texts.
        if (plan instanceof TrialPlan) {
            TrialPlan trialPlan = (TrialPlan) plan;
            String period = trialPlan.period;
            // This price-per-period highlight survives only in the plain-subscription branch. The
            // trial and intro branches each overwrite it with their own text.
            highlightPrice.setText(getString(R.string.special_offer_highlight_period_price, trialPlan.getPricePerPeriod()));
            int trialDays = trialPlan.getTrialDays();
            // For example, with 7 trial days the highlight becomes the free-trial-days text for 7
            // and the button reads start free trial. The total line then shows the 7 days, the
            // price, the period and the original price, in that order.
            if (trialDays > 0) {
                highlightPrice.setText(getString(R.string.free_trial_days, Integer.valueOf(trialDays)));
                purchaseLabel.setText(getString(R.string.start_free_trial));
                String price = trialPlan.getPrice();
                // The arguments fill the string's placeholders in order: trial days, price,
                // billing period, then original price.
                String priceText = getString(R.string.special_offer_free_trial_price, Integer.valueOf(trialDays), price, period, trialPlan.getOriginalPrice());
                Intrinsics.checkNotNullExpressionValue(priceText, "getString(...)");
                TextViewUtil.setFormattedText(totalPrice, priceText);
            } else if (trialPlan.hasIntroOffer()) {
                highlightPrice.setText(getString(R.string.vip_intro_offer_price_short, trialPlan.getIntroPrice(), period));
                // The intro text shows the intro price with its period, then the regular price
                // with the same period.
                String introText = getString(R.string.vip_intro_offer_price, trialPlan.getIntroPrice(), period, trialPlan.getPrice(), period);
                Intrinsics.checkNotNullExpressionValue(introText, "getString(...)");
                TextViewUtil.setFormattedText(totalPrice, introText);
            } else {
                String subscribeText = getString(R.string.special_offer_subscribe_price, trialPlan.getPrice(), period, trialPlan.getOriginalPrice());
                Intrinsics.checkNotNullExpressionValue(subscribeText, "getString(...)");
                TextViewUtil.setFormattedText(totalPrice, subscribeText);
            }
        } else {
            // A plan that is not a TrialPlan gets a single highlight line with its price and
            // original price. totalPrice is hidden because that line carries both amounts.
            String price = plan.getPrice();
            // The plan field is read again here; it is checked again because the field is mutable.
            Plan plan2 = this.plan;
            if (plan2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("plan");
                throw null;
            }
            highlightPrice.setText(getString(R.string.special_offer_purchase_price, price, plan2.getOriginalPrice()));
            totalPrice.setVisibility(View.GONE);
        }
        // The purchase listener receives the container, the paying layout, the free-trial message
        // and the animation view, so it can change those views when the button is pressed.
        layoutPurchase.setOnClickListener(new PurchaseClickListener(this, container, layoutPaying, freeTrialEnableMsg, lottieAnimationView));
        // SizeUtils converts 400 dp to pixels for the current screen density. At a density of 2.0
        // this gives about 800 px.
        int maxHeight = SizeUtils.dp2px(400.0f);
        // post defers MaxHeightRunnable to a later turn of the UI thread's message queue instead
        // of running it during view setup. The runnable receives the container, the pixel limit
        // and the root view.
        container.post(new MaxHeightRunnable(container, maxHeight, dimView));
        // The close icon's click is handled by an IndexedClickListener bound to this fragment.
        imageView.setOnClickListener(new IndexedClickListener(19, this));
        // The collector runs in the fragment's lifecycleScope, so it is cancelled when the
        // fragment is destroyed, not when its view is. Each call to setupViews starts another
        // collector.
        CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(this), null, (scope, continuation) -> billingManager.getVipFlow().collect((vip, c) -> {
            // The sheet closes once the user is VIP.
            if (vip) dismiss();
            return Unit.INSTANCE;
        }, continuation), 3);
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        // Each dismissal cancels the countdown and invokes `onDismissAction`. The field is not
        // cleared, so a second dismissal invokes it again.
        super.onDismiss(dialog);
        // countDownTimer is null when offerState was null, when no time was left, or when
        // setupViews never ran, so the check avoids a NullPointerException.
        CountDownTimer timer = this.countDownTimer;
        if (timer != null) {
            timer.cancel();
        }
        Action action = this.onDismissAction;
        if (action != null) {
            action.invoke();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Plan plan = this.plan;
        // A missing plan is treated as an invalid offer. The sheet asks to dismiss and a non-fatal
        // exception is logged. onViewCreated makes its own plan check, so no views are bound if it
        // still runs.
        if (plan == null) {
            dismiss();
            FirebaseCrashlytics.getInstance().recordException(new Exception("invalid offer"));
        }
    }
}
