package app.camera

import java.util.concurrent.Executors

/**
 * Computes a lazily held value, chosen by kind. Kind 15 is the application itself, 26 the camera's
 * analysis executor, 27 the camera's focus mode: the "focus_mode" setting, else Remote Config's
 * conf_focus_mode.
 */
class LazyValueProvider(private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        26 -> Executors.newSingleThreadExecutor()
        27 -> Prefs.getString(AppHolder.get(), "focus_mode", null) ?: RemoteConfig.getString("conf_focus_mode")
        else -> AppHolder.get()
    }
}
