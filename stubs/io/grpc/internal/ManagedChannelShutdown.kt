// Stand-in for the shutdown state of gRPC's managed channel, whose members are private in
// grpc-core: shut down, terminating, its name resolver and load balancer, and terminated.
package io.grpc.internal

import java.util.concurrent.atomic.AtomicBoolean

class ManagedChannelShutdown {
    @JvmField
    val shutdown = AtomicBoolean()
    @JvmField
    var terminating = false
    var resolverRunning = true
        private set
    var terminated = false
        private set

    /** Shuts the name resolver and load balancer down; an active channel would restart them. */
    fun shutdownNameResolverAndLoadBalancer(channelIsActive: Boolean) {
        resolverRunning = channelIsActive
    }

    companion object {
        /** A terminating channel whose resolver is down is terminated. */
        @JvmStatic
        fun maybeTerminateChannel(channel: ManagedChannelShutdown) {
            // grpc-core also waits for every subchannel and out-of-band channel to close; this
            // stub checks only two flags.
            if (channel.terminating && !channel.resolverRunning) channel.terminated = true
        }
    }
}
