package app.camera;

import com.google.common.base.Preconditions;

public final class DeferredCallTask implements Runnable {
    public final e52 target;
    public final int mode;

    public DeferredCallTask(e52 target, int i) {
        mode = i;
        this.target = target;
    }

    /**
     * Mode 0 calls i(true) and mode 1 calls i(false). Any other mode treats b_2 as a managed
     * channel that must already be shut down, or ji8.l fails.
     */
    @Override
    public final void run() {
        if ((mode != 0)) {
            if (mode == 1) {
                target.i(false);
            } else {
                io.grpc.internal.g managedchannelimpl = (io.grpc.internal.g) target.b_2;
                Preconditions.checkState(managedchannelimpl.G.get(), "Channel must have been shut down");
                managedchannelimpl.H = true;
                managedchannelimpl.k(false);
                io.grpc.internal.g.g(managedchannelimpl);
            }
        } else {
            target.i(true);
        }
    }
}
