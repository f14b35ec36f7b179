// Stand-in for the types of the app's libraries that lost their names with them and are not
// served here (the ad library's web view parts, Firebase's in-app pieces, the task and
// notifier types, a track selection, gRPC's in-use holder, ML Kit's message builder): only the
// members that the app's library pieces call or implement.
package app.camera

import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.l
import io.reactivex.CompletableObserver
import java.io.InputStream
import java.lang.reflect.Type
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Provider

interface MapSource {
    fun getMap(): Map<*, *>
}

interface TypeSource {
    fun getType(): Type
}

interface SettingsSource {
    fun getSettings(): HostSettings?
}

interface ClientSource {
    fun getClient(): HostClient?
}

interface AdapterSource {
    fun getAdapter(): HostAdapter?
}

interface UrlFilter {
    fun shouldHandle(url: ResourceUrl): Boolean
}

interface AccessCheck {
    fun isAllowed(request: AccessRequest): Boolean

    fun isEnabled(): Boolean
}

interface EventSink {
    fun sendEvent(event: AdEvent)

    fun logEvent(bundle: Bundle)
}

interface Pausable {
    fun pause()

    fun resume()
}

interface ResultCallback {
    fun onSuccess(value: Any?)

    fun onError(error: Throwable)
}

interface AssetOpener {
    fun openAsset(path: String): InputStream?
}

interface ByteInputFactory {
    fun createByteSource(): ByteInput
}

interface DatabaseFunction {
    fun applySchema(database: Any?): Any?
}

interface TaskConverter {
    fun asFlow(task: PendingTask): Any?
}

interface ByteInput

class ByteArrayInput(@JvmField val bytes: ByteArray) : ByteInput

/** Statements that create or change a database's tables. */
class DatabaseSchema(val statements: List<String>)

object SchemaWriter {
    @JvmStatic
    fun write(database: SQLiteDatabase, schema: DatabaseSchema) {
        schema.statements.forEach(database::execSQL)
    }
}

/** A task that runs once and tells its callbacks how it ended. */
interface PendingTask : Runnable {
    fun addCallback(listener: CompletionListener)
}

fun interface CompletionListener {
    fun onComplete(error: Exception?)
}

open class CallResult

interface AnalyticsConnector {
    fun logEvent(origin: String, name: String, params: Bundle)
}

class ListenerHolder(@JvmField val listener: CompletableObserver)

interface ProvidedService

class ServiceModule(@JvmField val serviceProvider: Provider<*>)

interface SessionDependency

// ── Notifiers, tables and holders ───────────────────────────────────────────

class NotifierHolder {
    @JvmField
    val current = AtomicReference<ConditionalNotifier?>()
}

open class StateValue

fun interface StateListener {
    fun onStateChanged(newState: StateValue, previousState: StateValue)
}

open class FormatEntry

class EntryGroup(@JvmField val entries: Array<FormatEntry>)

/** A selection of entries in a group, by index into the group's layout. */
interface IndexedTable {
    fun toLayoutIndex(index: Int): Int

    fun fromLayoutIndex(trackIndex: Int): Int

    fun selectedLayoutIndex(): Int

    fun length(): Int

    fun entryAt(index: Int): FormatEntry

    fun selectedEntry(): FormatEntry

    fun getLayout(): EntryGroup
}

/** gRPC's listener of a channel's delayed transport: its in-use state, set by transportInUse(inUse). */
class DelayedTransportListener(@JvmField val channel: Any?) {
    var inUse: Boolean? = null
        private set

    /**
     * This stub only records the value. In gRPC's managed channel, the call updates the channel's
     * in-use aggregation, and a transport becoming in use can bring the channel out of idle mode.
     */
    fun transportInUse(inUse: Boolean) {
        this.inUse = inUse
    }
}

interface MessageView

open class ProtoBuilder(val message: l)

interface ServiceComponent

interface ServiceConfig

open class BaseInstance
