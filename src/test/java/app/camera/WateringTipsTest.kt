/*
 * Composes showWateringTips in a ComposeView inside a Robolectric activity and reads the texts of
 * its unmerged semantics tree. The two titles and the content must always appear in that order,
 * with the watering label after them only when the button is requested.
 */
package app.camera

import android.os.Looper
import android.view.View
import androidx.activity.ComponentActivity
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import qr.barcode.scanner.R

@RunWith(RobolectricTestRunner::class)
class WateringTipsTest {

    /** Composes showWateringTips and returns the texts it shows, in order. */
    private fun shownTexts(showButton: Boolean): List<String> {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val view = ComposeView(activity)
        view.setContent { showWateringTips(showButton, currentComposer, 0) }
        activity.setContentView(view)
        // Idling the main looper lets the first composition run before measuring.
        shadowOf(Looper.getMainLooper()).idle()
        // Robolectric does not lay the view out by itself, so it is measured at a fixed 1080 px
        // width and laid out to give Compose sizes for its nodes.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        // The unmerged tree keeps each Text node separate, and texts() walks it depth-first in
        // child order.
        val root = (view.getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode
        fun texts(node: SemanticsNode): List<String> =
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }
        return texts(root)
    }

    @Test
    fun wateringTipsComposeWithAndWithoutTheButton() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val tips = listOf(R.string.watering_tips_title1, R.string.watering_tips_title2, R.string.watering_tips_content)
            .map { app.getString(it) }
        assertEquals(tips + app.getString(R.string.watering), shownTexts(true))
        assertEquals(tips, shownTexts(false))
    }
}
