/*
 * Robolectric tests for AnyscanDetailActivity, the screen that shows a saved recognition result.
 * open() builds the result JSON in the format the recognition saves and starts the activity with
 * it, and the tests then check the bound views. They cover the title, subtitle, description, tags,
 * one view per component, the image that appears once its file exists, and the save, share and
 * copy actions. Native graphics mode gives real bitmaps, so pixels and saved image sizes can be
 * checked. await() runs the main looper in steps until a condition holds.
 */
package qr.barcode.scanner.anyscan

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.core.view.children
import com.blankj.utilcode.util.SPUtils
import com.google.android.material.chip.Chip
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import qr.barcode.scanner.R
import qr.barcode.scanner.extension.imageFile
import qr.barcode.scanner.widgets.ExpandableTextView
import java.io.ByteArrayOutputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AnyscanDetailActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The result's timestamp; imageFile() on the same value gives the path the screen waits on for
     * its picture.
     */
    private val time = 1_700_000_000_000L

    /** Opens the result screen on a result as the recognition saves it. */
    private fun open(components: String, category: String = "plant", subtitle: String? = "Swiss cheese plant", imageUrl: String? = "A climbing evergreen"): AnyscanDetailActivity {
        // A null argument becomes the bare JSON literal null, so subtitle and imageUrl can be left
        // out of the result.
        fun quoted(text: String?) = text?.let { "\"$it\"" }
        val json = """{"version":2,"recognizeObject":{"category":"$category","entity":"monstera deliciosa",
            "subtitle":${quoted(subtitle)},"imageUrl":${quoted(imageUrl)},"tags":[{"title":"Evergreen"},{"title":"Climber"}],
            "timestamp":$time},"components":$components}"""
        val intent = Intent(app, AnyscanDetailActivity::class.java).putExtra(AnyscanDetailActivity.EXTRA_RESULT, json)
        return Robolectric.buildActivity(AnyscanDetailActivity::class.java, intent).setup().get()
    }

    /**
     * Checks up to 200 times, each after 50 ms of looper time and a 10 ms sleep, then fails.
     */
    private fun await(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    @Test
    fun showsTheBasicInfoTheImageOnceWrittenAndEveryComponent() {
        // Removes any image left by an earlier test so the screen starts without a picture.
        time.imageFile().delete()
        // The stored "300,400" size is expected to become the image's layout size for the
        // "document" category.
        SPUtils.getInstance("").put("recognition_image_w_h", "300,400")
        val activity = open(
            """[{"type":"text","title":"Light","info":"Bright"},{"type":"qa","items":[{"question":"Q","answer":"A"}]},
            {"type":"markdown","content":"Care"}]""",
            category = "document"
        )
        val content = activity.binding.content
        assertEquals("Monstera deliciosa", content.titleText.text.toString())
        assertEquals("Swiss cheese plant", content.subtitleText.text.toString())
        assertEquals(View.VISIBLE, content.contentContainer.visibility)
        assertEquals("A climbing evergreen", content.descriptionText.text.toString())
        assertEquals(listOf("Evergreen", "Climber"), content.chipGroup.children.map { (it as Chip).text.toString() }.toList())
        // Component views are identified by their String tags ending in "Component", in the order
        // the JSON lists them.
        assertEquals(
            listOf("TextComponent", "QAComponent", "MarkdownComponent"),
            content.components.children.mapNotNull { it.tag as? String }.filter { it.endsWith("Component") }.toList()
        )
        // the image waits for its file, then shows it at the stored size of a feature category
        val image = activity.binding.image
        // With no file written yet, 200 ms of looper time leaves the image empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertNull(image.drawable)
        val file = time.imageFile().apply { parentFile!!.mkdirs() }
        val picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // JPEG may shift colours slightly, so the check asks for a strong red rather than an exact
        // value.
        await { Color.red((image.drawable as? BitmapDrawable)?.bitmap?.getPixel(0, 0) ?: 0) > 200 }
        assertEquals(300 to 400, image.layoutParams.width to image.layoutParams.height)
        image.performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun viewButtonShowsOnlyWithoutComponentsAndEmptySectionsHide() {
        // When components exist the view button hides, and with no imageUrl the description
        // container hides as well.
        val withComponents = open("""[{"type":"text","info":"Bright"}]""", imageUrl = null).binding.content
        assertEquals(View.GONE, withComponents.viewButton.visibility)
        assertEquals(View.VISIBLE, withComponents.subtitleSection.visibility)
        assertEquals(View.GONE, withComponents.contentContainer.visibility)
        // An empty component list brings back the view button, and a null subtitle hides its
        // section.
        val empty = open("[]", subtitle = null, imageUrl = null).binding.content
        assertEquals(View.VISIBLE, empty.viewButton.visibility)
        assertEquals(View.GONE, empty.subtitleSection.visibility)
    }

    @Test
    fun saveWritesTheContentImageAndShareOffersItWithSectionsExpanded() {
        val activity = open("""[{"type":"qa","items":[{"question":"Q1","answer":"A1"},{"question":"Q2","answer":"A2"}]}]""")
        val resolver = shadowOf(app.contentResolver)
        // The save and share inserts are expected at ids 1 and 2, each with its own output stream
        // registered.
        resolver.setNextDatabaseIdForInserts(0)
        val saved = Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1")
        val bytes = ByteArrayOutputStream()
        resolver.registerOutputStream(saved, bytes)
        val shared = Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/2")
        resolver.registerOutputStream(shared, ByteArrayOutputStream())
        activity.binding.save.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val page = activity.binding.content.scrollView.getChildAt(0)
        val image = BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size())
        // The saved image has the size of the scroll view's content, so the whole page is drawn
        // and not only the visible part.
        assertEquals(page.width to page.height, image.width to image.height)

        activity.binding.share.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Sharing expands every question so its answer text is visible in the shared image.
        val questions = activity.sectionViews.value.flatMap { (it as? android.view.ViewGroup)?.children?.toList().orEmpty() }
            .filterIsInstance<ExpandableTextView>()
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), questions.map { it.tvContent.visibility })
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(shared, send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
    }

    @Test
    fun markdownComponentReportsItsLoadAndCopiesItsText() {
        val activity = open("""[{"type":"markdown","content":"Water weekly","showCopy":true}]""")
        // A markdown component marks the content as loaded once it has been added.
        assertTrue(activity.isContentLoaded)
        activity.binding.content.components.findViewById<View>(R.id.copy).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("Water weekly", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }
}
