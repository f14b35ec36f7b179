/*
 * Reads paywall settings from Remote Config JSON, remembers the offer paywall being shown with its
 * countdown end, and opens the offer sheet once per activity. A PayWallConfig names plans by id,
 * and planMap resolves those ids against the billing manager's current plans, letting offer ids
 * stand in for regular ones. SpecialOfferHelper stores the config in PaywallRepository before
 * showing the sheet, and getTimeLeft works from that stored config's end time.
 */
package app.camera

import all.qrcodescanner.barcode.qrcode.scanner.R
import androidx.fragment.app.FragmentActivity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import qr.barcode.scanner.billing.BillingManager
import qr.barcode.scanner.fragment.OfferDialogFragment
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.WeakHashMap

/**
 * One paywall: its plan list's layout ("vertical" or "horizontal"), the plan ids in shown order and
 * the one preselected. An offer paywall also names, in [offerIds], the discounted plan that stands
 * for a plan id, and the [endTime] ("yyyy-MM-dd HH:mm") its countdown runs to.
 */
@Serializable
data class PayWallConfig(
    val layout: String = "horizontal",
    @SerialName("plan_ids") val planIds: List<String> = emptyList(),
    @SerialName("default_plan_id") val defaultPlanId: String = "",
    @SerialName("show_trial_switch") val showTrialSwitch: Boolean? = null,
    @JvmField @SerialName("end_time") val endTime: String = "",
    @SerialName("offer_ids") val offerIds: Map<String, String> = emptyMap(),
) {
    /** The billing's plans by plan id, each id of [offerIds] standing for its discounted plan. */
    fun planMap(): LinkedHashMap<String, Plan> {
        // The plans are read once per call, so billing updates that arrive later do not appear in
        // the map already returned.
        val plans = BillingManager.manager.plansFlow.value
        // Starts from a copy of all plans in their order, then points each offered id at its
        // discounted plan. With offerIds {"p1": "p1_offer"}, "p1" maps to the p1_offer plan and
        // keeps its original position. An offer id that billing lacks leaves the regular plan in
        // place.
        return LinkedHashMap(plans).apply { offerIds.forEach { (id, offerId) -> plans[offerId]?.let { put(id, it) } } }
    }

    companion object {
        /** The paywall Remote Config's "paywall_type" names. */
        @JvmStatic
        fun current() = PaywallTypes.forName(RemoteConfig.getString("paywall_type"))

        @JvmStatic
        fun specialOffer() = PaywallTypes.forName("special_offer")

        @JvmStatic
        fun loyalUserOffer() = PaywallTypes.forName("loyal_user_offer")

        @JvmStatic
        fun isEmpty(config: PayWallConfig?) = config == null || config.planIds.isEmpty()
    }
}

/** The paywalls by name: each is the JSON of the Remote Config key "paywall_<name>", empty when unset. */
object PaywallTypes {
    /**
     * ignoreUnknownKeys lets the JSON carry fields this class does not declare, and missing fields
     * take their defaults. Malformed JSON makes decodeFromString throw.
     */
    private val json = Json { ignoreUnknownKeys = true }

    @JvmStatic
    fun forName(name: String): PayWallConfig {
        val text = RemoteConfig.getString("paywall_$name")
        return if (text.isEmpty()) PayWallConfig() else json.decodeFromString(text)
    }
}

/** The offer paywall on show, and the time left until its end. */
object PaywallRepository {
    /**
     * Held only in memory, so it is null after a process restart until update runs.
     */
    private var config: PayWallConfig? = null

    @JvmStatic
    fun getConfig() = config

    @JvmStatic
    fun update(config: PayWallConfig) {
        this.config = config
    }

    /** Milliseconds until the offer's end time; 0 when it has passed or none is set. */
    @JvmStatic
    fun getTimeLeft(): Long {
        // Any parse failure, including a missing or empty end time, becomes 0 through runCatching.
        // The end time is read in the device's default time zone.
        val end = runCatching { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(config?.endTime ?: "")!!.time }
        // An end 90,000 ms away gives 90000. An end already past gives a negative difference,
        // which is clamped to 0.
        return (end.getOrDefault(0L) - System.currentTimeMillis()).coerceAtLeast(0L)
    }
}

object SpecialOfferHelper {
    /**
     * Weak keys let a finished activity be garbage-collected without being removed here.
     */
    private val shownIn = WeakHashMap<FragmentActivity, Boolean>()

    /**
     * Opens the offer sheet for [paywall]'s plan (the one standing for its default plan id), once per
     * [activity], and says whether it did; [onDismiss] runs when the sheet closes. The loyal-user
     * offer shows as a discount, any other as a special offer.
     */
    @JvmStatic
    fun show(activity: FragmentActivity, pos: String, paywall: PayWallConfig, onDismiss: Action): Boolean {
        // Without a plan for the default id, nothing is recorded, so a later call for the same
        // activity can still show the sheet.
        val plan = paywall.planMap()[paywall.defaultPlanId] ?: return false
        // put returns the previous value, so only the first call for each activity gets null and
        // goes on to show.
        if (shownIn.put(activity, true) != null) return false
        PaywallRepository.update(paywall)
        val sheet = OfferDialogFragment()
        sheet.plan = plan
        sheet.source = pos
        sheet.onDismissAction = onDismiss
        // The data class compares field by field, so a config equal to the freshly decoded
        // loyal-user offer gets the discount layout.
        sheet.layoutId = if (paywall == PayWallConfig.loyalUserOffer()) R.layout.dialog_discount_offer else R.layout.dialog_special_offer
        sheet.show(activity.supportFragmentManager, "special_offer")
        return true
    }
}
