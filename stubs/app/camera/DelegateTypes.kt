// Stand-in for the library types that TypeSwitchDelegate names and that are not served or not
// reachable from Java: Compose's modifier nodes and their vector (internal to compose-ui), its hit
// test result, Firebase's executor qualifier and the values its component provider hands out, a
// closeable resource. Only the members that TypeSwitchDelegate calls.
package app.camera

/** A resource that closes without a checked exception. */
interface xe4 {
    fun close()
}

/** A hit test's result. */
class l92

/** A modifier node: its kind bits (c_2) and the next node of its chain (f). */
open class nd3 {
    @JvmField
    var c_2 = 0

    @JvmField
    var f: nd3? = null
}

/** A node that delegates to a chain of nodes, starting at Y. */
open class r91 : nd3() {
    @JvmField
    var Y: nd3? = null
}

/** A node that the walk calls (G). */
interface kz3 {
    fun G()
}

/** A growable stack of nodes: d pushes one. */
class ih3(private var content: Array<nd3?>) {
    var size = 0
        private set

    fun d(node: nd3) {
        if (size == content.size) content = content.copyOf(maxOf(16, size * 2))
        content[size++] = node
    }

    fun pop(): nd3? = if (size == 0) null else content[--size].also { content[size] = null }
}

object l2a {
    /** The node on top of the stack, taken off it; null when there is none. */
    @JvmStatic
    fun b(stack: ih3?): nd3? = stack?.pop()
}

/** The qualifier of the executor that Firebase's dispatcher component runs on. */
@Retention(AnnotationRetention.RUNTIME)
annotation class zz

/** What Firebase's component provider hands out: the shared jf5.a, a fresh k15, a fresh vq9 of a kind. */
object jf5 {
    @JvmField
    val a: Any = this
}

class k15

class vq9(val kind: Int)
