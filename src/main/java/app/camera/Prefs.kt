/*
 * Static accessors over one SharedPreferences file, opened by name on each call. Getters return
 * the given default for a missing key. The named getters read counters and flags through the
 * application context from AppHolder. Writes use apply, except that putInt and putLong can commit
 * synchronously.
 */
package app.camera

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's settings, kept in the "pref_scanner" preferences that other code also reads directly.
 */
object Prefs {
    /**
     * getSharedPreferences returns the same cached instance for a name within a process, so
     * opening it on every call is cheap.
     */
    private fun prefs(context: Context) = context.getSharedPreferences("pref_scanner", Context.MODE_PRIVATE)

    @JvmStatic
    fun getString(context: Context, key: String, defValue: String?): String? = prefs(context).getString(key, defValue)

    @JvmStatic
    fun putString(context: Context, key: String, value: String?) {
        // Storing a null value removes the key.
        prefs(context).edit().putString(key, value).apply()
    }

    @JvmStatic
    fun getInt(context: Context, key: String, defValue: Int): Int = prefs(context).getInt(key, defValue)

    /** [commit] writes at once instead of in the background. */
    @JvmStatic
    fun putInt(context: Context, key: String, value: Int, commit: Boolean) =
        prefs(context).edit().putInt(key, value).save(commit)

    @JvmStatic
    fun putLong(context: Context, key: String, value: Long, commit: Boolean) =
        prefs(context).edit().putLong(key, value).save(commit)

    /** How many recognitions the user has made. */
    @JvmStatic
    fun getAnyTimes() = getInt(AppHolder.get(), "any_times", 0)

    /** How many codes the user has scanned. */
    @JvmStatic
    fun getScanTimes() = getInt(AppHolder.get(), "scan_times", 0)

    /** How many times the paywall has opened. */
    @JvmStatic
    fun getVipDialogPopCount(): Long = prefs(AppHolder.get()).getLong("vip_dialog_pop_cnt", 0L)

    @JvmStatic
    fun putBoolean(context: Context, key: String, value: Boolean) = prefs(context).edit().putBoolean(key, value).apply()

    /** Whether the camera draws the bounds a tap captures (a debugging setting). */
    @JvmStatic
    fun isBoundsViewEnabled() = prefs(AppHolder.get()).getBoolean("bounds_view_enabled", false)

    /** How many times the app has been launched. */
    @JvmStatic
    fun getLaunchCount() = getInt(AppHolder.get(), "launch_count", 0)

    @JvmStatic
    fun getLastDailyRewardTime() = prefs(AppHolder.get()).getLong("last_daily_reward_time", 0L)

    /** The recognitions a non-VIP user has left; the initial credit (DefaultValueFactory) until one is spent or given. */
    @JvmStatic
    fun getCredits() = getInt(AppHolder.get(), "credit", DefaultValueFactory(29).create() as Int)

    private fun SharedPreferences.Editor.save(commit: Boolean) {
        // commit blocks until the write finishes, while apply updates memory now and disk later.
        // The success result of commit is discarded here.
        if (commit) commit() else apply()
    }
}
