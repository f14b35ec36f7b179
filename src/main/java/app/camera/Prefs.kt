package app.camera

import android.content.Context

/**
 * The app's settings, kept in the "pref_scanner" preferences that other code also reads directly.
 */
object Prefs {
    private fun prefs(context: Context) = context.getSharedPreferences("pref_scanner", Context.MODE_PRIVATE)

    @JvmStatic
    fun getString(context: Context, key: String, defValue: String?): String? = prefs(context).getString(key, defValue)

    @JvmStatic
    fun putString(context: Context, key: String, value: String?) {
        prefs(context).edit().putString(key, value).apply()
    }
}
