/*
 * Initializes the Blankj utility library with the application.
 */
package app.camera

import android.app.Application
import com.blankj.utilcode.util.Utils

/**
 * Start-up of the utility library the app uses for permissions and the top activity.
 */
object App {
    @JvmStatic
    fun onAppCreated(application: Application) {
        // Must run before the library's permission or activity helpers are used.
        Utils.init(application)
    }
}
