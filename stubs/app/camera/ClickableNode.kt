// Stand-in for Compose foundation's clickable node (internal to the library): the click action its
// semantics run.
package app.camera

class ClickableNode(@JvmField var onClick: (() -> Unit)?)
