// Stand-in for Compose's LayoutNode as its hit test is reached from Java: the real one is internal
// to compose-ui and its hitTest cannot be called from Java. hitTest tests a pointer position into a
// result.
package app.camera

interface HitTestNode {
    fun hitTest(position: Long, result: HitTestResult, pointerType: Int, isInLayer: Boolean)
}
