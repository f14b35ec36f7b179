/*
 * Forwards a state change to the listener only while holder.current holds this notifier, so once
 * another notifier is stored there this one goes silent.
 */
package app.camera;

import kotlin.jvm.internal.Intrinsics;

public final class ConditionalNotifier {
    public final NotifierHolder holder;
    public final StateListener listener;

    public ConditionalNotifier(NotifierHolder holder, StateListener listener) {
        this.holder = holder;
        this.listener = listener;
    }

    public final void notifyIfCurrent(StateValue newState, StateValue previousState) {
        if (Intrinsics.areEqual(this.holder.current.get(), this)) {
            this.listener.onStateChanged(newState, previousState);
        }
    }
}
