/*
 * Launches the app under Robolectric for the start-up tests. The class set-up starts a
 * LocalAiService and points the ai.service.url property at it. open() builds the requested
 * activity after running androidx.startup's provider, saves the decor view as a PNG and gathers
 * the texts of the visible TextViews. The companion members are public so AppStartTest and
 * ScannerAppTest reuse the same service lifecycle and open().
 */
package qr.barcode.scanner

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import pixie.ai.service.LocalAiService
import qr.barcode.scanner.anyscan.AnyScanConfig
import java.io.File

/**
 * README's start: runs the app under Robolectric as a user starts it. ScannerApp starts with the
 * AI service stand-in on localhost, the launcher activity (or the one named by -Dactivity) opens,
 * its screen is written to target/screens/ and its visible texts are printed.
 * Run with `mvn -q test -Dtest=AppStart [-Dactivity=<class>]`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        // An empty -Dactivity counts as unset and opens the launcher.
        open(System.getProperty("activity")?.ifEmpty { null }).forEach(::println)
    }

    companion object {
        /**
         * Set only by startService; stopService run before it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var service: LocalAiService

        /** Starts the AI service stand-in and points the app's base-URL setting at it. */
        @BeforeClass
        @JvmStatic
        fun startService() {
            service = LocalAiService.start()
            // Set before any test builds the app's API clients, which take their base URL from
            // this property.
            System.setProperty("ai.service.url", service.baseUrl)
        }

        @AfterClass
        @JvmStatic
        fun stopService() = service.stop()

        /**
         * Opens [activityName], or the launcher when it is null, writes its screen as a PNG and
         * returns what it prints: a line about the start, then the visible texts.
         */
        fun open(activityName: String?): List<String> {
            val app = RuntimeEnvironment.getApplication()
            val lines = mutableListOf("${app.javaClass.simpleName} started, AI service at ${AnyScanConfig.baseUrl}")
            // The launch intent is null when the package declares no launcher activity. An
            // explicit name is not checked here, and an unknown one fails at Class.forName.
            val intent = if (activityName != null) Intent().setClassName(app, activityName)
            else app.packageManager.getLaunchIntentForPackage(app.packageName)
            val component = intent?.component ?: return lines + "No launcher activity in the manifest"
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(component.className) as Class<out Activity>
            // as on a device, androidx.startup's provider starts the process lifecycle first
            Robolectric.setupContentProvider(InitializationProvider::class.java, "all.qrcodescanner.barcode.qrcode.scanner.androidx-startup")
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            // Runs the layout and other work posted during setup, so the screen is drawn complete.
            shadowOf(Looper.getMainLooper()).idle()
            val screen = activity.window.decorView
            // createBitmap rejects a zero width or height, so a window that was never laid out
            // still gets a 1 by 1 bitmap.
            val bitmap = Bitmap.createBitmap(screen.width.coerceAtLeast(1), screen.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(bitmap))
            val file = File("target/screens/${type.simpleName}.png").apply { parentFile?.mkdirs() }
            // PNG is lossless, so the quality of 100 has no effect.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            lines += "Screen of ${type.simpleName} written to $file"
            collectTexts(screen, lines)
            return lines
        }

        private fun collectTexts(view: View, into: MutableList<String>) {
            // isShown is false when this view or any ancestor is not visible, so hidden subtrees
            // are skipped whole.
            if (!view.isShown) return
            // Blank texts are dropped, and texts come out depth-first in child order.
            if (view is TextView && view.text.isNotBlank()) into += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), into)
        }
    }
}
