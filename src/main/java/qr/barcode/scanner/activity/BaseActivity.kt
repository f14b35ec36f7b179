/*
 * A base screen with helpers for a transparent status bar and for light bar icons.
 */
package qr.barcode.scanner.activity

import android.graphics.Color
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat

/** The app's screens, drawn under the system bars with light icons over their dark tops and bottoms. */
open class BaseActivity : AppCompatActivity() {
    fun setupStatusBar() {
        window.statusBarColor = Color.TRANSPARENT
        // Setting this to false draws the status bar icons light, for dark content behind them.
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = false
    }

    fun setupNavigationBar() {
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightNavigationBars = false
    }
}
