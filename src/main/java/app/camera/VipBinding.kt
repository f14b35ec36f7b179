/*
 * Inflates the paywall layout and looks up each of its views by id in the constructor, so callers
 * reach them as fields instead of calling findViewById. Each field is declared non-null, so a
 * layout that lacks one of these ids fails at construction rather than on first use. The only way
 * to build one is inflate, which keeps the root view for the caller to attach.
 */
package app.camera

import all.qrcodescanner.barcode.qrcode.scanner.R
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView

/** The views of the paywall's layout, activity_vip, as a view binding holds them. */
class VipBinding private constructor(val root: View) {
    val close: ImageView = root.findViewById(R.id.close)
    val vipPlans: RecyclerView = root.findViewById(R.id.vipPlans)
    val vipAnimation: ImageView = root.findViewById(R.id.vipAnimation)
    val trialSwitch: ImageView = root.findViewById(R.id.trialSwitch)
    val trialLayout: View = root.findViewById(R.id.trialLayout)
    val purchaseLayout: View = root.findViewById(R.id.purchaseLayout)
    val purchase: TextView = root.findViewById(R.id.purchase)
    val pricePhaseDetail: TextView = root.findViewById(R.id.pricePhaseDetail)
    val payingLayout: View = root.findViewById(R.id.payingLayout)
    val freeTrialAnimation: LottieAnimationView = root.findViewById(R.id.freeTrialAnimation)
    val loading: View = root.findViewById(R.id.loading)
    val restore: TextView = root.findViewById(R.id.restore)
    val unlock: TextView = root.findViewById(R.id.unlock)
    val allFeatures: TextView = root.findViewById(R.id.allFeatures)
    val cancelTerms: TextView = root.findViewById(R.id.cancelTerms)

    companion object {
        // Inflates with a null parent and attachToRoot false, so the root has no layout params
        // from a parent; the caller attaches it, for example with setContentView(binding.root).
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = VipBinding(inflater.inflate(R.layout.activity_vip, null, false))
    }
}
