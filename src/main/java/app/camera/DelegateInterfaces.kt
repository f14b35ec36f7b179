package app.camera

import androidx.compose.runtime.SnapshotMutationPolicy
import androidx.fragment.app.FragmentActivity

// The interfaces that TypeSwitchDelegate serves beside the library types it implements under their own names.

/** Compose's SnapshotMutationPolicy, equal when isEqual says so; structuralEquality is the structural-equality policy. */
interface MutationPolicy : SnapshotMutationPolicy<Any?> {
    fun isEqual(first: Any?, second: Any?): Boolean

    override fun equivalent(a: Any?, b: Any?) = isEqual(a, b)

    companion object {
        @JvmField
        val structuralEquality: MutationPolicy = TypeSwitchDelegate(6)
    }
}

interface PolicySource {
    fun getPolicy(): MutationPolicy
}

interface CapacitySource {
    fun getCapacity(): Int
}

interface DefaultIdSource {
    fun getDefaultId(): Long
}

interface ActivityAttachListener {
    fun onActivityAttached(fragmentActivity: FragmentActivity)
}

interface ResourceCloser {
    fun closeQuietly(resource: Any?): Any?
}

/** Compose's hit-test source: whether a layout node's children are tested, and a child's test. */
interface HitTestSource {
    fun shouldHitTestChildren(layoutNode: HitTestNode): Boolean

    fun childHitTest(layoutNode: HitTestNode, position: Long, result: HitTestResult, pointerType: Int, isInLayer: Boolean)
}

interface DelegateDispatcher {
    fun dispatchToDelegates(node: ModifierNode): Boolean
}

/** The snap-tip dialog's callback: the tip opened for planId at timeMillis was closed. */
fun interface SnapTipCallback {
    fun onSnapTipClosed(planId: String, timeMillis: Long)
}
