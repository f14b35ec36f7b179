package qr.barcode.scanner

import android.app.Activity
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
        File("target/screens/Activity.png").delete()
        val printed = AppStart.open(Activity::class.java.name)
        assertTrue(printed[0], printed[0].startsWith("ScannerApp started"))
        assertEquals("Screen of Activity written to target/screens/Activity.png", printed[1])
        assertTrue(File("target/screens/Activity.png").length() > 0)
    }
}
