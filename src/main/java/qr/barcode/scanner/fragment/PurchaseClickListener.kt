/*
 * Starts the billing flow for the offer sheet's plan and shows the paying overlay while it runs.
 * The overlay appears on the main thread, the billing call runs on the IO dispatcher, and the
 * overlay is hidden on the main thread after that call returns. Trial plans go through the
 * subscription call with their offer token; all other plans go through a one-time purchase.
 */
package qr.barcode.scanner.fragment

import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.camera.TrialPlan
import com.airbnb.lottie.LottieAnimationView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The offer sheet's purchase button: the paying overlay shows (with the trial animation and its
 * message for a free trial) while billing's flow for the sheet's plan is open.
 */
class PurchaseClickListener(
    private val fragment: OfferDialogFragment,
    container: View,
    private val paying: View,
    private val enableMessage: TextView,
    private val animation: LottieAnimationView,
) : View.OnClickListener {
    override fun onClick(v: View) {
        val plan = fragment.plan
        // Read on the main thread before switching threads, because requireActivity throws once
        // the fragment is detached.
        val activity = fragment.requireActivity()
        paying.visibility = View.VISIBLE
        // The message and animation appear only for plans with at least one free-trial day.
        if (plan.freeTrialDays() > 0) {
            enableMessage.visibility = View.VISIBLE
            animation.playAnimation()
        }
        // Runs in the fragment's lifecycleScope, so the billing call is cancelled along with the
        // fragment.
        fragment.lifecycleScope.launch(Dispatchers.IO) {
            // The is check also smart-casts plan, which is what makes planId and offerToken
            // available.
            if (plan is TrialPlan) {
                fragment.billingManager.launchSubscription(activity, plan.productId, plan.planId, fragment.source, plan.offerToken())
            } else {
                fragment.billingManager.launchPurchase(activity, plan.productId, fragment.source)
            }
            // Back on Main because views may only be changed from the main thread.
            withContext(Dispatchers.Main) { paying.visibility = View.GONE }
        }
    }
}
