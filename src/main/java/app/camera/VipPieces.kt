/*
 * The paywall's parts that VipActivity wires up: the plan list adapter, collectors for the plan
 * and VIP flows, the button listeners, a click debouncer and small posted tasks. They read and
 * write state that VipActivity owns, such as plans, selectedIndex, trialPlanIndex and binding.
 * After changing selectedIndex, they rebind the plan list and call updateButtons so the highlight
 * and the buttons agree. Purchases go out through buyPlan or onPurchaseClicked, and the screen
 * finishes when the VIP flow turns true.
 */
package app.camera

import all.qrcodescanner.barcode.qrcode.scanner.R
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.flow.FlowCollector
import qr.barcode.scanner.activity.VipActivity
import qr.barcode.scanner.billing.BillingManager
import kotlin.jvm.internal.Ref

/** The paywall's plans, side by side (kind 0) or one under another (kind 1); a tap selects one. */
class PlanAdapter(private val activity: VipActivity, private val kind: Int) : RecyclerView.Adapter<PlanAdapter.Holder>() {
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val price: TextView = view.findViewById(R.id.planPrice)
        val offer: TextView = view.findViewById(R.id.planOffer)
    }

    override fun getItemCount() = activity.plans.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_vip_plan, parent, false)
        // The vertical layout stretches each row across the list; the side-by-side layout keeps
        // the item layout's own width.
        if (kind == 1) view.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val plan = activity.plans[position]
        // The highlight is taken from selectedIndex at bind time, so every row must be rebound
        // after the selection changes.
        holder.itemView.isSelected = position == activity.selectedIndex
        // A TrialPlan shows its price per period; any other plan shows its single price inside the
        // lifetime text.
        holder.price.text = (plan as? TrialPlan)?.pricePerPeriod ?: activity.getString(R.string.plan_lifetime, plan.formattedPrice())
        // A free trial takes precedence over an intro offer, and a plan with neither shows an
        // empty offer line. For example, a TrialPlan with 3 trial days and an intro price shows
        // the free-trial text.
        holder.offer.text = when {
            plan.freeTrialDays() > 0 -> activity.getString(R.string.free_trial_days, plan.freeTrialDays())
            plan is TrialPlan && plan.hasIntroOffer() -> activity.getString(R.string.vip_intro_offer_price_short, plan.introPrice, plan.period)
            else -> ""
        }
        holder.itemView.setOnClickListener {
            // Uses layoutPosition rather than the captured position, so a row that was reused or
            // moved since binding still selects itself.
            activity.selectedIndex = holder.layoutPosition
            // Rebinds every row, so the previously selected row loses its highlight.
            notifyDataSetChanged()
            activity.updateButtons()
        }
    }
}

/** Shows the billing's plans on the paywall as they arrive. */
class PlansCollector(private val kind: Int, private val activity: VipActivity) : FlowCollector<LinkedHashMap<String, Plan>> {
    override suspend fun emit(value: LinkedHashMap<String, Plan>) {
        // An empty map leaves the plans already shown in place.
        if (value.isNotEmpty()) activity.refreshPlans(value, false)
    }
}

/** Closes the paywall once the user becomes VIP; [lastVip] keeps the state last seen. */
class VipStateCollector(private val kind: Int, private val lastVip: Ref.BooleanRef, private val activity: Activity) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // The screen finishes only on a change from false to true. Emissions false then true
        // finish it on the second; true then true finish it once, provided lastVip started false.
        if (value && !lastVip.element) activity.finish()
        lastVip.element = value
    }
}

/** The paywall's buttons: kind 0 the trial switch, 1 close (as back), 2 purchase. */
class VipClickListener(private val activity: VipActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) = with(activity) {
        when (kind) {
            0 -> {
                // Switching the trial off selects the first plan without one; on, the trial plan.
                val trialOn = (plans.getOrNull(selectedIndex)?.freeTrialDays() ?: 0) > 0
                // With no plan free of a trial, indexOfFirst gives -1 and the selection stays. For
                // example, with plans [7-day trial, monthly, yearly] and index 0 selected, the
                // switch moves the selection to 1. An out-of-range index counts as no trial, so
                // the selection goes to trialPlanIndex.
                selectedIndex = if (trialOn) plans.indexOfFirst { it.freeTrialDays() == 0 }.takeIf { it >= 0 } ?: selectedIndex else trialPlanIndex
                binding.vipPlans.adapter?.notifyDataSetChanged()
                updateButtons()
            }
            // Close behaves exactly like the system back action.
            1 -> onBackPressed()
            else -> onPurchaseClicked()
        }
    }
}

/** Restores purchases: billing reconnects and reads the purchases the user owns again. */
class RestoreAction(private val kind: Int, private val activity: Activity) : Runnable {
    override fun run() {
        Toast.makeText(activity, R.string.restore_checking, Toast.LENGTH_SHORT).show()
        // The toast shows before the reconnect starts, and nothing here waits for the reconnect's
        // outcome.
        BillingManager.getInstance(activity).init(activity)
    }
}

/** Runs [action] on a click, unless the last click it ran for, kept in [last], is under [interval] ms ago. */
class ClickDebouncer(private val last: Ref.LongRef, private val interval: Long, private val action: Runnable) : View.OnClickListener {
    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        // Zero in last means no click has run yet, so the first click always runs. With interval
        // 1000, clicks at 5000 and 5600 run once, and a click at 6100 runs again, because the
        // interval counts from the last run, not the last tap.
        if (last.element != 0L && now - last.element < interval) return
        // The time is stored before action runs, so a click made while action is running is
        // already debounced.
        last.element = now
        action.run()
    }
}

/** Draws the eye to [view], the purchase button, with a short pulse while the paywall is open. */
class PostedTask(private val kind: Int, private val view: View, private val activity: Activity) : Runnable {
    override fun run() {
        // The pulse is skipped while the activity is finishing, so no animation starts on a
        // closing screen.
        if (activity.isFinishing) return
        // Scales up over 300 ms, then back to 1 over another 300 ms; withEndAction runs the second
        // half only if the first half completes without being cancelled.
        view.animate().scaleX(1.08f).scaleY(1.08f).setDuration(300L)
            .withEndAction { view.animate().scaleX(1f).scaleY(1f).setDuration(300L) }
    }
}

/** Asks again for the window insets once the paywall's root is attached, so it pads clear of the bars. */
class RootPostTask(private val activity: VipActivity, private val kind: Int) : Runnable {
    override fun run() = ViewCompat.requestApplyInsets(activity.binding.root)
}

/** Buys [plan] when the free-trial animation ends. */
class AnimationEndListener(private val kind: Int, private val activity: VipActivity, private val plan: Plan) : AnimatorListenerAdapter() {
    /**
     * A cancelled animation also reaches onAnimationEnd, so cancelling the free-trial animation
     * still starts the purchase.
     */
    override fun onAnimationEnd(animation: Animator) = activity.buyPlan(plan)
}

/** Scrolls the target item to the list's start. */
class TopSmoothScroller(context: Context, private val kind: Int) : LinearSmoothScroller(context) {
    /**
     * SNAP_TO_START on both axes places the target item at the list's start edge, whether the list
     * runs vertically or horizontally.
     */
    override fun getVerticalSnapPreference() = SNAP_TO_START

    override fun getHorizontalSnapPreference() = SNAP_TO_START
}
