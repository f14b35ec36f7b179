/*
 * A process-wide holder for the AI service's user id and the VIP flag; AnyScanConfig sets the id
 * and the ads code reads the flag.
 */
package app.camera

import pixie.ai.network.api.UserInfo

/**
 * Who the user is for the AI service, and whether an owned purchase makes them VIP.
 */
object VipStatus {
    @JvmStatic
    @Volatile
    var userId: String? = null
        private set

    /**
     * Volatile, so a change made on one thread is seen by readers on other threads without
     * locking.
     */
    @Volatile
    private var vip = false

    @JvmStatic
    fun setUserId(userInfo: UserInfo) {
        userId = userInfo.id
    }

    @JvmStatic
    fun isVip() = vip

    @JvmStatic
    fun setVip(vip: Boolean) {
        this.vip = vip
    }

    /** The user's storage account, once one is signed in; Firebase Storage's default instance uses its bucket. */
    @JvmStatic
    var account: AccountInfo? = null
}
