// Stand-in for the shutdown state of gRPC's managed channel, whose members are private in
// grpc-core: shut down (G), terminating (H), its name resolver and load balancer, and terminated.
package io.grpc.internal

import java.util.concurrent.atomic.AtomicBoolean

class g {
    @JvmField
    val G = AtomicBoolean()
    @JvmField
    var H = false
    var resolverRunning = true
        private set
    var terminated = false
        private set

    /** Shuts the name resolver and load balancer down; an active channel would restart them. */
    fun k(channelIsActive: Boolean) {
        resolverRunning = channelIsActive
    }

    companion object {
        /** A terminating channel whose resolver is down is terminated. */
        @JvmStatic
        fun g(channel: g) {
            if (channel.H && !channel.resolverRunning) channel.terminated = true
        }
    }
}
