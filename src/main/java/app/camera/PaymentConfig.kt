/*
 * Holds one fixed set of product ids, built once and shared through instance(). The private
 * constructor means no other set can be created.
 */
package app.camera

/**
 * The products the app sells: a subscription, its default base plan, and a one-time purchase.
 */
class PaymentConfig private constructor(
    val subsProductId: String,
    val subsBasePlanId: String,
    val inAppProductId: String
) {
    companion object {
        private val config = PaymentConfig("vip_subscription", "weekly", "vip_lifetime")

        @JvmStatic
        fun instance() = config
    }
}
