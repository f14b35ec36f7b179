package app.camera

import androidx.camera.core.impl.CameraCaptureResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.SnapshotMutationPolicy
import androidx.compose.ui.node.h
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.tasks.Task
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.inject.Provider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flowOf
import com.google.android.gms.tasks.Continuation as TaskContinuation
import io.reactivex.functions.Function as RxFunction

// The library types that TypeSwitchDelegate serves, under the names they lost.

/** Compose's SnapshotMutationPolicy, equal when isEqual says so; b is the structural-equality policy. */
interface k85 : SnapshotMutationPolicy<Any?> {
    fun isEqual(first: Any?, second: Any?): Boolean

    override fun equivalent(a: Any?, b: Any?) = isEqual(a, b)

    companion object {
        @JvmField
        val b: k85 = TypeSwitchDelegate(6)
    }
}

interface gx0 : k85

interface mo0 {
    fun getPolicy(): k85
}

/** RxJava's Function; kind 19 is the identity function. */
interface ey0 : RxFunction<Any?, Any?>

interface ux4 {
    fun getCapacity(): Int
}

interface zw0 {
    fun getDefaultId(): Long
}

interface rj {
    fun onActivityAttached(fragmentActivity: FragmentActivity)
}

/** Firebase's component Provider. */
interface z70 : Provider<Any?>

/** The continuation (play-services-tasks) that takes an Rpc task's result. */
interface r02 : TaskContinuation<Any?, Any?> {
    fun getResult(task: Task<*>): Any?

    override fun then(task: Task<Any?>) = getResult(task)
}

interface rp1 {
    fun closeQuietly(resource: Any?): Any?
}

/** Compose's hit-test source: whether a layout node's children are tested, and a child's test. */
interface e12 {
    fun isEnabled(layoutNode: h): Boolean

    fun dispatchLayout(layoutNode: h, position: Long, result: l92, type: Int, flag: Boolean)
}

/** CameraX's capture result (the camera stand-in's). */
interface u45 : CameraCaptureResult

/** kotlinx's SharingStarted, whose commands createStarted gives. */
interface ek3 : SharingStarted {
    fun createStarted(subscriptions: StateFlow<Int>): Flow<SharingCommand>

    override fun command(subscriptionCount: StateFlow<Int>) = createStarted(subscriptionCount)
}

/** Compose's horizontal Arrangement; kind 10 is Arrangement.Absolute.Left. */
interface ly3 : Arrangement.Horizontal

interface qp1 {
    fun dispatchToDelegates(node: nd3): Boolean
}

/** Firebase's ComponentFactory: createExecutor makes the component from the container. */
interface ju4 : ComponentFactory<Any?> {
    fun createExecutor(container: ComponentContainer): Any?

    override fun create(container: ComponentContainer) = createExecutor(container)
}

/** A flow of the one value it is given (kind 1), as kotlinx's flowOf. */
class q41(private val kind: Int, value: SharingCommand) : Flow<SharingCommand> by flowOf(value)

/** The snap-tip dialog's callback: the tip opened for planId at timeMillis was closed. */
fun interface b12 {
    fun onSnapTipClosed(planId: String, timeMillis: Long)
}
