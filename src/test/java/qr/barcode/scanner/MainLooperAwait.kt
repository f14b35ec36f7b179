/*
 * Polls a condition for tests whose work runs partly on other threads.
 */
package qr.barcode.scanner

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper, its clock moving with the real one, until [done] holds (at most 10 s). */
fun await(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!done()) {
        assertTrue("timed out", System.currentTimeMillis() < deadline)
        // Each round advances the looper clock by 5 ms and runs the tasks then due, then sleeps so
        // other threads can progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5))
        Thread.sleep(5)
    }
}
