// Stand-in for the observable state CameraX hands out (LiveData, whose observer list the camera
// code fills in itself): a value with a version, and the observers in a linked map, each told of
// a new value while its lifecycle owner is started.
package app.camera

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

class ObservableData<T> {
    @JvmField
    val observers = ObserverMap()
    private var value: T? = null
    var version = -1
        private set

    /** The value, or null before one is set. */
    fun currentValue(): T? = value

    /**
     * LiveData marks a dispatch in progress, but nothing does here: a setValue called from an
     * observer's onChanged starts a nested pass over the observers.
     */
    fun setValue(newValue: T) {
        assertMainThread("setValue")
        value = newValue
        version++
        var entry = observers.start
        while (entry != null) {
            entry.value.considerNotify()
            entry = entry.next
        }
    }

    /** Sets the value on the main thread, as the camera reports its state. */
    fun postValue(newValue: T) {
        // Each post sets its value in turn, whereas LiveData keeps only the latest value posted
        // before the main thread runs.
        Handler(Looper.getMainLooper()).post { setValue(newValue) }
    }

    companion object {
        @JvmStatic
        fun assertMainThread(methodName: String) {
            check(Looper.myLooper() == Looper.getMainLooper()) { "Cannot invoke $methodName on a background thread" }
        }
    }
}

/** The observers of an [ObservableData], in the order they were added. */
class ObserverMap {
    @JvmField
    var size = 0
    @JvmField
    var start: MapEntry? = null
    @JvmField
    var end: MapEntry? = null

    fun find(key: Any): MapEntry? {
        var entry = start
        while (entry != null && entry.key != key) entry = entry.next
        return entry
    }

    fun remove(key: Any) {
        val entry = find(key) ?: return
        size--
        entry.previous?.next = entry.next
        entry.next?.previous = entry.previous
        if (start === entry) start = entry.next
        if (end === entry) end = entry.previous
    }
}

class MapEntry(@JvmField val key: Any, @JvmField val value: ObserverWrapper) {
    @JvmField
    var next: MapEntry? = null
    @JvmField
    var previous: MapEntry? = null
}

/** An observer with its active state and the last version it was given. */
abstract class ObserverWrapper(val data: ObservableData<*>, val observer: Observer<Any?>) {
    private var active = false
    private var lastVersion = -1

    abstract fun shouldBeActive(): Boolean

    open fun isAttachedTo(owner: LifecycleOwner): Boolean = false

    /**
     * LiveData also counts active observers here and calls onActive and onInactive; this stub has
     * no such hooks.
     */
    fun activeStateChanged(newActive: Boolean) {
        if (newActive == active) return
        active = newActive
        considerNotify()
    }

    fun considerNotify() {
        if (!active || !shouldBeActive() || lastVersion >= data.version) return
        lastVersion = data.version
        observer.onChanged(data.currentValue())
    }
}

/** An observer that is active while its owner is started and is removed when the owner is destroyed. */
class OwnerBoundObserver(data: ObservableData<*>, val owner: LifecycleOwner, observer: Observer<Any?>) :
    ObserverWrapper(data, observer), LifecycleEventObserver {
    override fun shouldBeActive() = owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

    override fun isAttachedTo(owner: LifecycleOwner) = this.owner === owner

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            data.observers.remove(observer)
            owner.lifecycle.removeObserver(this)
        } else {
            activeStateChanged(shouldBeActive())
        }
    }
}

/** An observer calling a function with each value. */
class ObserverAdapter(private val function: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        function(value)
    }
}
