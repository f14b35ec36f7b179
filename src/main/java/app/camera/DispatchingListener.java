/*
 * Handles a frame event by kind: kind 0 posts a task to the processor's executor; other kinds
 * release one outstanding frame of a SafeCloseReader, then forward the event.
 */
package app.camera;

import androidx.camera.core.ImageProxy;

public final class DispatchingListener implements CloseListener {
    public final int kind;
    public final Object target;

    public DispatchingListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onEvent(ImageProxy frame) {
        CloseListener listener;
        switch (this.kind) {
            case 0:
                FrameProcessor processor = ((ProcessorHandle) this.target).processorRef.get();
                // When the reference yields null, the event is dropped.
                if (processor != null) {
                    processor.executor.execute(new ProcessorTask(12, processor));
                    return;
                }
                return;
            default:
                SafeCloseReader reader = (SafeCloseReader) this.target;
                synchronized (reader.lock) {
                    // Count and close flag are checked together under reader.lock, so close
                    // happens only after a close request once no frames remain.
                    reader.outstandingCount--;
                    if (reader.closeRequested && reader.outstandingCount == 0) {
                        reader.close();
                    }
                    listener = reader.closeListener;
                }
                // Called outside the lock, so the callback never runs holding reader.lock.
                if (listener != null) {
                    listener.onEvent(frame);
                    return;
                }
                return;
        }
    }
}
