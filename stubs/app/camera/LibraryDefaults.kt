// Stand-in for the library types that SwitchTask and DefaultValueFactory hand on and that are not
// reachable under these names (Compose and Markdown state holders and their locals' defaults, a
// SQLite open helper's spec): only the members that the two classes call.
package app.camera

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.LruCache
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.runtime.MutableState
import androidx.sqlite.db.SupportSQLiteOpenHelper
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer

/** A flag in Compose state that kind 1 flips. */
class ToggleHolder(val toggled: MutableState<Any?>)

/** A screen's pending change, applied by ScreenActions. */
fun interface ScreenState {
    fun apply()
}

object ScreenActions {
    fun perform(state: ScreenState) = state.apply()
}

fun interface ValueSource {
    fun current(): Any?
}

fun interface ValueComputer {
    fun compute(): Any?
}

interface ResourceEntry

interface StateSnapshot

/** A scroll offset along one orientation. */
class OrientedOffset(val orientation: Orientation, val offset: Float)

/** A Markdown text's link action: the link opens in the app that shows it. */
object TextActions {
    fun handle(link: String) {
        AppHolder.get().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

/** Set while a guarded action runs, so that it does not start again from within. */
object ReentryGuard {
    var busy = false
}

/** What an open helper is made from. */
class SqliteHelperSpec(
    val context: Context,
    val name: String?,
    val callback: SupportSQLiteOpenHelper.Callback,
    val useNoBackupDirectory: Boolean,
    val writeAheadLoggingEnabled: Boolean,
)

// ── The defaults of the libraries' composition locals (DefaultValueFactory) ─────────────────

/** A list's elements, each a string. */
object ItemSerializer : KSerializer<String> by String.serializer()

class ProviderDefault(val kind: Int)

class MappedConfig(val values: Map<*, *>)

class ObjectCache(maxSize: Int) : LruCache<Any, Any>(maxSize)

class CachedConfig(val cache: ObjectCache)

class EmptyConfig

object RuntimeChecks {
    /** A local whose default is no value. */
    @JvmStatic
    fun defaultValue(): Any? = null
}

/** Two scale factors packed in one long. */
class PackedScale(val packedValue: Long)

class OffsetValue(val packedValue: Long)

/** An offset packed as Compose packs it: x in the high 32 bits, y in the low. */
object Offsets {
    @JvmStatic
    fun pack(x: Float, y: Float) = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xFFFFFFFFL)
}

object RuntimeErrors {
    @JvmStatic
    fun reportError(message: String): Nothing = throw IllegalStateException(message)
}
