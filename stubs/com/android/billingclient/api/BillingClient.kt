// Stand-in for Play Billing (the real library needs the Play Store app). It connects at once,
// answers product queries from a small catalogue of the app's products, and answers every
// purchase flow and purchase query as unpaid. Only a test's own call to
// PlayStoreStandIn.recordPurchase records a purchase.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class BillingResult(val responseCode: Int)

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(result: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(result: BillingResult, details: List<ProductDetails>)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(result: BillingResult, purchases: List<Purchase>)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(result: BillingResult)
}

class PendingPurchasesParams

class QueryProductDetailsParams private constructor(val productList: List<Product>) {
    class Product private constructor(val productId: String, val productType: String) {
        class Builder {
            private var productId = ""
            private var productType = ""
            fun setProductId(id: String) = apply { productId = id }
            fun setProductType(type: String) = apply { productType = type }
            fun build() = Product(productId, productType)
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    class Builder {
        private var products = emptyList<Product>()
        fun setProductList(list: List<Product>) = apply { products = list }
        fun build() = QueryProductDetailsParams(products)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class QueryPurchasesParams private constructor(val productType: String) {
    class Builder {
        private var productType = ""
        fun setProductType(type: String) = apply { productType = type }
        fun build() = QueryPurchasesParams(productType)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
    class Builder {
        private var token = ""
        fun setPurchaseToken(token: String) = apply { this.token = token }
        fun build() = AcknowledgePurchaseParams(token)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val productDetailsParamsList: List<ProductDetailsParams>) {
    class ProductDetailsParams private constructor(val productDetails: ProductDetails, val offerToken: String?) {
        class Builder {
            private var details: ProductDetails? = null
            private var offerToken: String? = null
            fun setProductDetails(details: ProductDetails) = apply { this.details = details }
            fun setOfferToken(token: String) = apply { offerToken = token }
            fun build() = ProductDetailsParams(details!!, offerToken)
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    class Builder {
        private var list = emptyList<ProductDetailsParams>()
        fun setProductDetailsParamsList(list: List<ProductDetailsParams>) = apply { this.list = list }
        fun build() = BillingFlowParams(list)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class ProductDetails(
    val productId: String,
    val productType: String,
    val oneTimePurchaseOfferDetails: OneTimePurchaseOfferDetails?,
    val subscriptionOfferDetails: List<SubscriptionOfferDetails>?,
) {
    class OneTimePurchaseOfferDetails(val formattedPrice: String)

    class SubscriptionOfferDetails(
        val basePlanId: String,
        val offerId: String?,
        val offerToken: String,
        val pricingPhases: PricingPhases,
    )

    class PricingPhases(val pricingPhaseList: List<PricingPhase>)

    class PricingPhase(val formattedPrice: String, val priceAmountMicros: Long, val billingPeriod: String)
}

class Purchase(val products: List<String>, val purchaseToken: String, val purchaseState: Int) {
    var isAcknowledged = false
        internal set

    object PurchaseState {
        const val PURCHASED = 1
    }
}

open class BillingClient(private val listener: PurchasesUpdatedListener?, val pendingPurchasesParams: PendingPurchasesParams?) {
    object BillingResponseCode {
        /**
         * Play Billing has many more response codes; these three use the same values as Play
         * Billing.
         */
        const val OK = 0
        const val USER_CANCELED = 1
        const val DEVELOPER_ERROR = 5
    }

    object ProductType {
        const val SUBS = "subs"
        const val INAPP = "inapp"
    }

    object ConnectionState {
        /**
         * Play Billing also has CONNECTING and CLOSED. This client has no endConnection, so its
         * state only ever moves from DISCONNECTED to CONNECTED.
         */
        const val DISCONNECTED = 0
        const val CONNECTED = 2
    }

    var connectionState = ConnectionState.DISCONNECTED
        private set

    val isReady get() = connectionState == ConnectionState.CONNECTED

    /**
     * Setup finishes synchronously, inside this call, and the client then stays connected, so
     * onBillingServiceDisconnected is never called. Play Billing binds to the Play Store service
     * and reports setup later.
     */
    fun startConnection(stateListener: BillingClientStateListener) {
        connectionState = ConnectionState.CONNECTED
        listener?.let(PlayStoreStandIn.clients::add)
        stateListener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
    }

    /**
     * This answers at once from the fixed catalogue and does not check the connection. Play
     * Billing reports SERVICE_DISCONNECTED to a client that is not ready.
     */
    fun queryProductDetailsAsync(params: QueryProductDetailsParams, responseListener: ProductDetailsResponseListener) {
        val found = params.productList.mapNotNull { wanted ->
            PlayStoreStandIn.catalogue.firstOrNull { it.productId == wanted.productId && it.productType == wanted.productType }
        }
        responseListener.onProductDetailsResponse(BillingResult(BillingResponseCode.OK), found)
    }

    /**
     * Like the product query, this skips the connection check. Only purchases a test recorded, of
     * a catalogue product of the asked type, are returned.
     */
    fun queryPurchasesAsync(params: QueryPurchasesParams, responseListener: PurchasesResponseListener) {
        val owned = PlayStoreStandIn.purchases.filter { purchase ->
            PlayStoreStandIn.catalogue.any { it.productId in purchase.products && it.productType == params.productType }
        }
        responseListener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), owned)
    }

    /** The flow opens and closes unpaid: the listener hears USER_CANCELED. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        // A client that is not ready gets DEVELOPER_ERROR here, where Play Billing returns
        // SERVICE_DISCONNECTED.
        if (!isReady || params.productDetailsParamsList.isEmpty()) return BillingResult(BillingResponseCode.DEVELOPER_ERROR)
        PlayStoreStandIn.flows += params.productDetailsParamsList
        // The listener hears USER_CANCELED before this method returns. Play Billing shows its
        // purchase screen and calls the listener only after the user leaves it.
        listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null)
        return BillingResult(BillingResponseCode.OK)
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, responseListener: AcknowledgePurchaseResponseListener) {
        PlayStoreStandIn.purchases.filter { it.purchaseToken == params.purchaseToken }.forEach { it.isAcknowledged = true }
        responseListener.onAcknowledgePurchaseResponse(BillingResult(BillingResponseCode.OK))
    }

    /** What the client is built from; the app's billing manager builds the client (SwitchTask's kind 6). */
    class Builder(val context: Context) {
        var listener: PurchasesUpdatedListener? = null
        var featureEnabled = false
        var pendingPurchasesParams: PendingPurchasesParams? = null

        /** The stand-in has no alternative billing implementation. */
        fun useAlternateImpl() = false
    }
}

/** The client the builder makes. */
open class BillingClientImpl(params: PendingPurchasesParams?, context: Context, listener: PurchasesUpdatedListener?, builder: BillingClient.Builder) :
    BillingClient(listener, params) {
    constructor(params: PendingPurchasesParams?, context: Context, builder: BillingClient.Builder) : this(params, context, null, builder)
}

/** The alternative-billing client: the stand-in's is the one client. */
typealias ExtendedBillingClient = BillingClientImpl

/** The store behind the stand-in client: its catalogue and the purchases a test recorded. */
object PlayStoreStandIn {
    internal val clients = LinkedHashSet<PurchasesUpdatedListener>()
    internal val purchases = ArrayList<Purchase>()

    /** Every purchase flow opened, for a test to read: the product's details and the offer chosen. */
    @JvmStatic
    val flows = ArrayList<BillingFlowParams.ProductDetailsParams>()

    private fun phase(price: String, micros: Long, period: String) = ProductDetails.PricingPhase(price, micros, period)

    private val weekly = phase("$4.99", 4_990_000, "P1W")
    private val yearly = phase("$39.99", 39_990_000, "P1Y")

    internal val catalogue = listOf(
        ProductDetails(
            "vip_subscription", BillingClient.ProductType.SUBS, null, listOf(
                ProductDetails.SubscriptionOfferDetails("weekly", null, "token-weekly", ProductDetails.PricingPhases(listOf(weekly))),
                ProductDetails.SubscriptionOfferDetails(
                    "weekly", "weekly-trial", "token-weekly-trial", ProductDetails.PricingPhases(
                        listOf(phase("Free", 0, "P3D"), weekly)
                    )
                ),
                ProductDetails.SubscriptionOfferDetails("yearly", null, "token-yearly", ProductDetails.PricingPhases(listOf(yearly))),
                ProductDetails.SubscriptionOfferDetails(
                    "yearly", "yearly-intro", "token-yearly-intro", ProductDetails.PricingPhases(
                        listOf(phase("$19.99", 19_990_000, "P1Y"), yearly)
                    )
                ),
            )
        ),
        ProductDetails(
            "vip_lifetime", BillingClient.ProductType.INAPP, ProductDetails.OneTimePurchaseOfferDetails("$69.99"), null
        ),
    )

    /** For tests only: records a paid purchase of [productId] and tells every connected client. */
    @JvmStatic
    fun recordPurchase(productId: String): Purchase {
        val purchase = Purchase(listOf(productId), "purchase-${purchases.size + 1}", Purchase.PurchaseState.PURCHASED)
        purchases.add(purchase)
        clients.forEach { it.onPurchasesUpdated(BillingResult(BillingClient.BillingResponseCode.OK), listOf(purchase)) }
        return purchase
    }

    /** For tests only: forgets the recorded purchases, so the store owns none again. */
    @JvmStatic
    fun clearPurchases() = purchases.clear()
}
