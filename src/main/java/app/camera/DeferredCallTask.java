package app.camera;

import com.google.common.base.Preconditions;

import io.grpc.internal.ManagedChannelShutdown;

public final class DeferredCallTask implements Runnable {
    public final DelayedTransportListener target;
    public final int mode;

    public DeferredCallTask(DelayedTransportListener target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Mode 0 calls transportInUse(true) and mode 1 calls transportInUse(false). Any other mode treats
     * channel as a managed channel that must already be shut down, or checkState fails.
     */
    @Override
    public final void run() {
        if (mode != 0) {
            if (mode == 1) {
                target.transportInUse(false);
            } else {
                ManagedChannelShutdown channel = (ManagedChannelShutdown) target.channel;
                Preconditions.checkState(channel.shutdown.get(), "Channel must have been shut down");
                channel.terminating = true;
                channel.shutdownNameResolverAndLoadBalancer(false);
                ManagedChannelShutdown.maybeTerminateChannel(channel);
            }
        } else {
            target.transportInUse(true);
        }
    }
}
