/*
 * Models paywall plans. The base class gives a plain price with no trial and no offer token.
 * TrialPlan takes both from its own fields and derives a period word from the last letter of the
 * billing period.
 */
package app.camera

/**
 * A plan on the paywall. A plain Plan is a one-time purchase; subscriptions are TrialPlans.
 */
open class Plan(
    val productId: String,
    val planId: String,
    val price: String,
    val billingPeriod: String
) {
    /** The price shown struck through beside an offer: the regular price. */
    val originalPrice: String get() = price

    open fun freeTrialDays() = 0

    fun formattedPrice() = price

    /**
     * A plain plan has no offer token.
     */
    open fun offerToken(): String? = null
}

/**
 * A subscription offer: an optional free trial or a cheaper introductory phase, then [price] every
 * [billingPeriod] (an ISO 8601 period such as "P1W"), which [period] names in words.
 */
class TrialPlan(
    productId: String,
    planId: String,
    price: String,
    billingPeriod: String,
    val trialDays: Int,
    val introPrice: String?,
    private val offerToken: String
) : Plan(productId, planId, price, billingPeriod) {
    /**
     * Only the last character is checked: "P1W" gives week, "P3M" gives month, and anything else,
     * such as "P1Y", gives year. An empty billingPeriod throws NoSuchElementException during
     * construction.
     */
    @JvmField
    val period: String = when (billingPeriod.last()) {
        'D' -> "day"
        'W' -> "week"
        'M' -> "month"
        else -> "year"
    }

    /**
     * A price of "$4.99" with period week reads "$4.99/week". The count inside the period, such as
     * the 3 in P3M, is dropped.
     */
    val pricePerPeriod: String get() = "$price/$period"

    override fun freeTrialDays() = trialDays

    /**
     * Any non-null introPrice counts as an intro offer.
     */
    fun hasIntroOffer() = introPrice != null

    override fun offerToken() = offerToken
}
