/*
 * Reports completion to a ResultCallback: an error goes to onError, otherwise the stored result
 * goes to onSuccess. When waitForCompletion is set, a task is first started on a new thread with a
 * latch, and the calling thread blocks until that latch opens or two seconds pass.
 */
package app.camera;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class AwaitingCallback implements CompletionListener {
    public final PendingTask task;
    public final ResultCallback callback;
    public final boolean waitForCompletion;
    public final CallResult result;

    public AwaitingCallback(PendingTask task, ResultCallback callback, boolean waitForCompletion, CallResult result) {
        this.task = task;
        this.callback = callback;
        this.waitForCompletion = waitForCompletion;
        this.result = result;
    }

    @Override
    public final void onComplete(Exception error) {
        if (error != null) {
            this.callback.onError(error);
        } else if (this.waitForCompletion) {
            final CountDownLatch latch = new CountDownLatch(1);
            new Thread(new IndexedRunnable(9, this.task, latch)).start();
            // Waits up to two seconds without giving up on interrupts, then restores the interrupt flag.
            boolean interrupted = false;
            try {
                long remainingNanos = TimeUnit.SECONDS.toNanos(2L);
                long deadline = System.nanoTime() + remainingNanos;
                while (true) {
                    try {
                        // The boolean from await is ignored, so a timeout still ends in onSuccess.
                        latch.await(remainingNanos, TimeUnit.NANOSECONDS);
                        break;
                    } catch (InterruptedException e) {
                        // Measuring from the fixed deadline caps the total wait at two seconds
                        // across interrupts; once past it the value is zero or negative and await
                        // returns at once.
                        remainingNanos = deadline - System.nanoTime();
                        interrupted = true;
                    }
                }
            } finally {
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
            this.callback.onSuccess(this.result);
        } else {
            this.callback.onSuccess(this.result);
        }
    }
}
