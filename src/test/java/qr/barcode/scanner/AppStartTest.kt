/*
 * Runs AppStart.open on a plain Activity and checks its printed lines, the written screenshot and
 * the ad log.
 */
package qr.barcode.scanner

import android.app.Activity
import app.camera.AdLogger
import app.camera.AdState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @Test
    fun startRunsTheAppAndPrints() {
        // Deleting an old screenshot keeps a file from an earlier run from passing the size check.
        File("target/screens/Activity.png").delete()
        // The ad SDK must be set up before its log is cleared, so afterwards the log holds only
        // lines caused by open().
        await { AdState.isInitialized }
        val adLog = AdLogger.handler!!.lines.apply { clear() }
        val printed = AppStart.open(Activity::class.java.name)
        // the app came forward: a user who is not VIP is asked an app-open ad, which never fills
        assertTrue(adLog.toString(), "app open: no fill" in adLog)
        assertTrue(printed[0], printed[0].startsWith("ScannerApp started"))
        assertEquals("Screen of Activity written to target/screens/Activity.png", printed[1])
        assertTrue(File("target/screens/Activity.png").length() > 0)
    }
}
