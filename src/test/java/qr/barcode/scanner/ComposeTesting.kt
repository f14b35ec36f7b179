/*
 * Helpers shared by Compose tests under Robolectric. One rebinds Compose's process-wide main
 * dispatcher to the current test's Choreographer. The other measures a ComposeView and returns its
 * semantics nodes.
 */
package qr.barcode.scanner

import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getAllSemanticsNodes
import org.robolectric.util.ReflectionHelpers
import kotlin.coroutines.ContinuationInterceptor

/**
 * Compose keeps its main dispatcher, with the Choreographer it took, for the whole JVM, while
 * Robolectric gives each test a new Choreographer: hand it the new one, with no frame pending.
 */
fun resetComposeFrameClock() {
    val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
    // The dispatcher and its frame clock each keep their own Choreographer reference, so both are
    // replaced.
    for (owner in listOf(dispatcher, dispatcher.frameClock)) ReflectionHelpers.setField(owner, "choreographer", Choreographer.getInstance())
    // Clearing these flags makes the dispatcher schedule its next frame or trampoline run anew,
    // instead of waiting on one requested from the old Choreographer.
    ReflectionHelpers.setField(dispatcher, "scheduledFrameDispatch", false)
    ReflectionHelpers.setField(dispatcher, "scheduledTrampolineDispatch", false)
}

/** The semantics nodes of this ComposeView; Compose measures on drawing, which Robolectric does not do: measure here, as Compose's test rule does. */
@OptIn(ExperimentalComposeUiApi::class)
fun View.composeNodes(): List<SemanticsNode> {
    val root = (this as ViewGroup).getChildAt(0) as RootForTest
    root.measureAndLayoutForTest()
    // Passing true returns the nodes with merging applied.
    return root.semanticsOwner.getAllSemanticsNodes(true)
}
