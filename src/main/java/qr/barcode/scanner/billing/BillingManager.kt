/*
 * Wraps Play Billing for subscriptions and one-time products. init connects, reads owned purchases
 * and then queries the configured products. Product details are merged into skuDetails and rebuilt
 * into plansFlow, keyed by plan id, and the launch methods start purchase flows from those cached
 * details. Purchase results from Play and from refreshes go through handlePurchases, which
 * acknowledges paid purchases and writes the VIP flag to both VipStatus and vipFlow.
 */
package qr.barcode.scanner.billing

import android.app.Activity
import android.content.Context
import app.camera.AppHolder
import app.camera.PaymentConfig
import app.camera.SwitchTask
import app.camera.Plan
import app.camera.TrialPlan
import app.camera.TypeSwitchDelegate
import app.camera.VipStatus
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Play Billing for the app: connects, publishes the paywall's plans from the product details, and
 * keeps VipStatus in step with the purchases the user owns.
 */
class BillingManager(val context: Context) : PurchasesUpdatedListener {
    private val client = SwitchTask(6, this)() as BillingClient
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the others launched here.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Every product's details queried so far, one entry per product. */
    val skuDetails = MutableStateFlow<List<ProductDetails>>(emptyList())

    /** The plans built from skuDetails, by plan id. */
    val plansFlow = MutableStateFlow(LinkedHashMap<String, Plan>())
    /**
     * Starts from the stored VIP flag, so observers have a value before any purchases are read.
     */
    val vipFlow = MutableStateFlow(VipStatus.isVip())

    /** Connects, then reads the owned purchases and the details of the app's products. */
    fun init(context: Context) {
        scope.launch {
            // Without a connection nothing else runs; a later query or launch tries to connect
            // again.
            if (!connect()) return@launch
            // Purchases are refreshed before details, so VIP status does not wait on the product
            // queries.
            refreshPurchases()
            val config = PaymentConfig.instance()
            queryProductDetails(config.subsProductId, "init")
            queryProductDetails(config.inAppProductId, "init")
        }
    }

    fun connectionState() = client.connectionState

    private suspend fun connect(): Boolean {
        // A ready client is reused; otherwise this suspends until setup finishes, returning true
        // only for an OK response.
        if (client.isReady) return true
        return suspendCancellableCoroutine { continuation ->
            client.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(result: BillingResult) {
                    // The isActive checks matter because the listener can fire again later, e.g. a
                    // disconnect after setup, and resuming an already resumed continuation throws.
                    if (continuation.isActive) continuation.resume(result.responseCode == BillingClient.BillingResponseCode.OK)
                }

                override fun onBillingServiceDisconnected() {
                    if (continuation.isActive) continuation.resume(false)
                }
            })
        }
    }

    /**
     * Only the configured subscription id counts as a subscription; every other id is queried as a
     * one-time product.
     */
    private fun typeOf(productId: String) =
        if (productId == PaymentConfig.instance().subsProductId) BillingClient.ProductType.SUBS else BillingClient.ProductType.INAPP

    /** Queries one product's details; [tag] names the screen that asked. */
    suspend fun queryProductDetails(productId: String, tag: String) {
        // Returns without effect when no connection can be made, leaving the cached details
        // unchanged.
        if (!connect()) return
        val product = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(productId)
            .setProductType(typeOf(productId))
            .build()
        val params = QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()
        val details = suspendCancellableCoroutine { continuation ->
            client.queryProductDetailsAsync(params) { result, list ->
                continuation.resume(if (result.responseCode == BillingClient.BillingResponseCode.OK) list else emptyList())
            }
        }
        if (details.isEmpty()) return
        // Synchronized so two queries finishing together cannot each read the old list and
        // overwrite the other's merge.
        synchronized(this) {
            val ids = details.map { it.productId }
            // Details for the same product id replace the old entry, so each product appears once,
            // and the plans are rebuilt from the whole list.
            skuDetails.value = skuDetails.value.filter { it.productId !in ids } + details
            plansFlow.value = buildPlans(skuDetails.value)
        }
    }

    private fun buildPlans(details: List<ProductDetails>): LinkedHashMap<String, Plan> {
        val plans = LinkedHashMap<String, Plan>()
        for (product in details) {
            // A one-time product becomes one plan keyed by its product id and priced by its
            // formatted price.
            product.oneTimePurchaseOfferDetails?.let {
                plans[product.productId] = Plan(product.productId, product.productId, it.formattedPrice, "")
            }
            product.subscriptionOfferDetails?.forEach { offer ->
                val phases = offer.pricingPhases.pricingPhaseList
                // The last pricing phase is taken as the recurring price; a free phase gives the
                // trial, and a paid phase before the last gives the intro price. Example: phases
                // free P3D, 0.99 P1M and 9.99 P1Y give a base of 9.99 per P1Y, a 3-day trial and
                // an intro price of 0.99.
                val base = phases.last()
                val trial = phases.firstOrNull { it.priceAmountMicros == 0L }
                val intro = phases.dropLast(1).firstOrNull { it.priceAmountMicros > 0L }
                // Offers are keyed by offer id, and base plans, which have no offer id, by base
                // plan id; a later entry with the same key replaces the earlier one.
                val planId = offer.offerId ?: offer.basePlanId
                plans[planId] = TrialPlan(
                    product.productId, planId, base.formattedPrice, base.billingPeriod,
                    trial?.let { days(it.billingPeriod) } ?: 0, intro?.formattedPrice, offer.offerToken
                )
            }
        }
        return plans
    }

    /** Days in an ISO 8601 period such as "P3D" or "P1W"; months count 30 days. */
    private fun days(period: String): Int {
        // Strips the leading P and the unit letter: "P3D" gives 3 days, "P1W" 7 and "P2M" 60; a
        // period whose middle is not a number, such as "P1Y2M", counts as 0.
        val count = period.substring(1, period.length - 1).toIntOrNull() ?: 0
        return count * when (period.last()) {
            'W' -> 7
            'M' -> 30
            'Y' -> 365
            else -> 1
        }
    }

    private suspend fun details(productId: String): ProductDetails? {
        // Uses the cached details first and queries only when the product is missing; returns null
        // when the query also finds nothing.
        skuDetails.value.firstOrNull { it.productId == productId }?.let { return it }
        queryProductDetails(productId, "launch")
        return skuDetails.value.firstOrNull { it.productId == productId }
    }

    /**
     * Opens the subscription flow for [offerToken], or for the base plan [basePlanId] when it is
     * null. [from] names the screen the user came from.
     */
    suspend fun launchSubscription(activity: Activity, productId: String, basePlanId: String, from: String, offerToken: String?) {
        val details = details(productId) ?: return
        // Without an offer token, the base plan's own offer, the one with no offer id, is used; if
        // none matches, no flow starts.
        val token = offerToken
            ?: details.subscriptionOfferDetails?.firstOrNull { it.basePlanId == basePlanId && it.offerId == null }?.offerToken
            ?: return
        launch(activity, BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).setOfferToken(token).build())
    }

    suspend fun launchPurchase(activity: Activity, productId: String, from: String) {
        val details = details(productId) ?: return
        launch(activity, BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build())
    }

    private fun launch(activity: Activity, params: BillingFlowParams.ProductDetailsParams) {
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(params)).build())
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        // Any other response code, such as a user cancel, leaves the VIP flag as it is.
        if (result.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            // Passing the current flag means an update can grant VIP but never revoke it; only
            // refreshPurchases can turn it off.
            handlePurchases(purchases, VipStatus.isVip())
        }
    }

    private suspend fun refreshPurchases() {
        val owned = ArrayList<Purchase>()
        for (type in listOf(BillingClient.ProductType.SUBS, BillingClient.ProductType.INAPP)) {
            owned += suspendCancellableCoroutine<List<Purchase>> { continuation ->
                client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build()) { _, list ->
                    continuation.resume(list)
                }
            }
        }
        // wasVip false lets the owned purchases alone decide VIP, so VIP is dropped when nothing
        // paid is owned.
        handlePurchases(owned, false)
    }

    /** The user is VIP with any paid purchase, or while [wasVip] already. */
    private fun handlePurchases(purchases: List<Purchase>, wasVip: Boolean) {
        // Pending purchases are ignored until they are PURCHASED.
        val paid = purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        for (purchase in paid.filter { !it.isAcknowledged }) {
            // Each paid purchase not yet acknowledged is acknowledged, as Play Billing requires;
            // the result is not awaited.
            client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) {}
        }
        val vip = wasVip || paid.isNotEmpty()
        VipStatus.setVip(vip)
        vipFlow.value = vip
    }

    companion object {
        @JvmField
        var instance: BillingManager? = null

        /** The one manager, made on the application context whatever context is passed (TypeSwitchDelegate's). */
        @JvmStatic
        fun getInstance(context: Context): BillingManager {
            TypeSwitchDelegate.ensureInstance()
            return TypeSwitchDelegate.INSTANCE.getBillingManager(context)
        }

        /**
         * Resolves the manager through getInstance on every access, using AppHolder's context.
         */
        val manager: BillingManager
            get() = getInstance(AppHolder.get())
    }
}
