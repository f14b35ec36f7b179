// Stand-in for Compose's LayoutNode as its hit test is reached from Java: the real one is internal
// to compose-ui and its hitTest name cannot be called from Java. A is the node's hit test of a
// pointer position into a result.
package androidx.compose.ui.node

import app.camera.l92

interface h {
    fun A(position: Long, result: l92, type: Int, flag: Boolean)
}
