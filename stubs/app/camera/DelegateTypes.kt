// Stand-in for the library types that TypeSwitchDelegate names and that are not served or not
// reachable from Java: Compose's modifier nodes and their vector (internal to compose-ui), its hit
// test result, Firebase's executor qualifier and the values its component provider hands out, a
// closeable resource. Only the members that TypeSwitchDelegate calls.
package app.camera

/** A resource that closes without a checked exception. */
interface CloseableResource {
    fun close()
}

/** A hit test's result. */
class HitTestResult

/** A modifier node: its kind bits (kindSet) and the next node of its chain (child). */
open class ModifierNode {
    @JvmField
    var kindSet = 0

    @JvmField
    var child: ModifierNode? = null
}

/** A node that delegates to a chain of nodes, starting at delegate. */
open class DelegatingNode : ModifierNode() {
    @JvmField
    var delegate: ModifierNode? = null
}

/** A node of the pointer-input kind (bit 16), which the walk dispatches to (onDispatch). */
interface PointerInputNode {
    fun onDispatch()
}

/** A growable stack of nodes: push adds one. */
class NodeStack(private var content: Array<ModifierNode?>) {
    var size = 0
        private set

    fun push(node: ModifierNode) {
        if (size == content.size) content = content.copyOf(maxOf(16, size * 2))
        content[size++] = node
    }

    fun pop(): ModifierNode? = if (size == 0) null else content[--size].also { content[size] = null }
}

object NodeStacks {
    /** The node on top of the stack, taken off it; null when there is none. */
    @JvmStatic
    fun pop(stack: NodeStack?): ModifierNode? = stack?.pop()
}

/** The qualifier of the executor that Firebase's dispatcher component runs on. */
@Retention(AnnotationRetention.RUNTIME)
annotation class ExecutorQualifier

/** What Firebase's component provider hands out: the shared jf5.a, a fresh k15, a fresh vq9 of a kind. */
object jf5 {
    @JvmField
    val a: Any = this
}

class k15

class vq9(val kind: Int)
