// Stand-in for Compose foundation's clickable node (internal to the library) under its short name:
// the click action its semantics run (P0).
package androidx.compose.foundation

class g(@JvmField var P0: (() -> Unit)?)
