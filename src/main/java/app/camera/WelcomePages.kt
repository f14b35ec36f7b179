/*
 * Builds the onboarding pager: WelcomePagerAdapter binds each WelcomePage into a
 * WelcomePageViewHolder, which plays the page's looping video, sets its split-colored text and
 * hosts a Compose view. In that view, one LaunchedEffect keyed by position first runs the page's
 * show function and then the button animation; both flip state holders that the layout reads. A
 * button tap moves the ViewPager2 to the next page, or on the last page calls onLastPage. Pages 1
 * to 3 show a row of detail figures whose number font shrinks until the row fits its width.
 */
package app.camera

import all.qrcodescanner.barcode.qrcode.scanner.R
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import kotlinx.coroutines.launch
import qr.barcode.scanner.anyscan.welcome.widget.DetailItem
import qr.barcode.scanner.anyscan.welcome.widget.SplitColorTextView
import qr.barcode.scanner.anyscan.welcome.widget.animateWelcomeButton
import qr.barcode.scanner.anyscan.welcome.widget.clickWelcomeButton
import qr.barcode.scanner.anyscan.welcome.widget.layoutDetailsRow
import qr.barcode.scanner.anyscan.welcome.widget.showAnimalCard
import qr.barcode.scanner.anyscan.welcome.widget.showFoodCard
import qr.barcode.scanner.anyscan.welcome.widget.showStoneCard
import qr.barcode.scanner.anyscan.welcome.widget.showWelcomeImage

/** One welcome page: its text, whether it is the last page, and its video (a raw resource). */
data class WelcomePage(val text: String, val isLast: Boolean, val video: Int)

/** The welcome pages: a page's button turns to the next page, and on the last page calls [onLastPage]. */
class WelcomePagerAdapter(private val pages: List<WelcomePage>, private val onLastPage: () -> Unit) :
    RecyclerView.Adapter<WelcomePageViewHolder>() {
    private var pager: ViewPager2? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // The adapter's RecyclerView is ViewPager2's inner child, so its parent is the pager.
        // Under any other host, pager stays null and the button does something only on the last
        // page.
        pager = recyclerView.parent as? ViewPager2
    }

    override fun getItemCount() = pages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        WelcomePageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_welcome_page, parent, false))

    override fun onBindViewHolder(holder: WelcomePageViewHolder, position: Int) =
        holder.bind(pages[position], position) {
            // The page is read again at tap time. With four pages, a tap on page 0 sets
            // currentItem to 1, and a tap on page 3 (isLast) calls onLastPage.
            if (pages[position].isLast) onLastPage() else pager?.currentItem = position + 1
        }
}

/** A welcome page's views: its video, playing in a loop once bound, its text (highlighted up to the colon) and its content. */
class WelcomePageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val video: VideoView = view.findViewById(R.id.video)
    private val text: SplitColorTextView = view.findViewById(R.id.text)
    private val compose: ComposeView = view.findViewById(R.id.compose)

    init {
        // The listener is set once here, so every video that bind sets later also loops.
        video.setOnPreparedListener { it.isLooping = true }
    }

    fun bind(page: WelcomePage, position: Int, onNext: () -> Unit) {
        // Only ":" is a split mark, so text without a colon has nothing split off.
        text.setSplitText(page.text, arrayOf(":"))
        // Builds an android.resource URI from the resource id, so page.video must be a raw
        // resource in this app's package.
        video.setVideoURI(Uri.parse("android.resource://${itemView.context.packageName}/${page.video}"))
        // Calling start before preparation finishes is allowed; VideoView begins playing once the
        // video is prepared.
        video.start()
        // Each bind sets content for this page's position and its onNext.
        compose.setContent { WelcomePageContent(position, onNext) }
    }

    /** Plays the video of the page at [position], this holder's, from where it stopped. */
    fun resumeVideo(position: Int) = video.start()

    /**
     * Like resumeVideo, this ignores position and acts on the holder's own video; pause keeps the
     * playback position, so a later start continues from there.
     */
    fun pauseVideoNow(position: Int) = video.pause()
}

/** The cards' details, by page: the animal's, the food's and the stone's. */
private val cardDetails = mapOf(
    1 to listOf(DetailItem("⚖", "30kg"), DetailItem("📏", "60cm"), DetailItem("⏳", "12yrs")),
    2 to listOf(DetailItem("🔥", "250kcal"), DetailItem("🍞", "30g"), DetailItem("🥩", "12g")),
    3 to listOf(DetailItem("💎", "7"), DetailItem("⚖", "3g"), DetailItem("📏", "2cm")),
)

/**
 * A page's content: the first page's image or the next pages' cards, shown at once, and the
 * button, which appears after the page's delay and bounces; a tap calls [onNext] after its press.
 */
@Composable
private fun WelcomePageContent(position: Int, onNext: () -> Unit) {
    // These flags start as null, not false, until the page's show and button functions set them;
    // the layout shows a part only when its flag is true.
    val shown = remember { mutableStateOf<Boolean?>(null) }
    val buttonVisible = remember { mutableStateOf<Boolean?>(null) }
    val buttonBounce = remember { mutableStateOf<Boolean?>(null) }
    // The scope is tied to this composition, so a tap's coroutine is cancelled if the content
    // leaves.
    val scope = rememberCoroutineScope()
    // Keyed by position, so a new position cancels the running animations and starts the new
    // page's.
    LaunchedEffect(position) {
        when (position) {
            0 -> showWelcomeImage(shown)
            1 -> showAnimalCard(shown)
            2 -> showFoodCard(shown)
            3 -> showStoneCard(shown)
        }
        // Runs only after the show function returns, so the button's animation always follows the
        // content's.
        animateWelcomeButton(position, buttonVisible, buttonBounce)
    }
    Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        if (shown.value == true) {
            // A page with details (1 to 3) shows its card; any other page, the first included,
            // falls back to a plain 160 dp color image.
            cardDetails[position]?.let { DetailsCard(it) }
                ?: Image(ColorPainter(Color(0xFF4CAF50)), stringResource(R.string.welcome_image), Modifier.size(160.dp))
        }
        if (buttonVisible.value == true) {
            // The click only launches a coroutine; clickWelcomeButton runs in scope and calls
            // onNext itself.
            Button(
                { scope.launch { clickWelcomeButton(onNext) } },
                Modifier.padding(top = 24.dp).scale(if (buttonBounce.value == true) 1.1f else 1f),
            ) { Text(stringResource(R.string.welcome_continue)) }
        }
    }
}

/** A card's row of details, its numbers in the largest size from 24 sp down to 12 sp that fits every column. */
@Composable
private fun DetailsCard(details: List<DetailItem>) {
    val density = LocalDensity.current
    val measurer = rememberTextMeasurer()
    // The row's width in pixels, 0 until the first layout pass reports it.
    val width = remember { mutableStateOf(0) }
    // Starts at the 24 sp maximum, and layoutDetailsRow lowers it toward 12 sp.
    val numberFont = remember { mutableStateOf(24.sp) }
    LaunchedEffect(width.value) {
        // Runs first with width 0, before the row is measured, and again each time the width
        // changes.
        layoutDetailsRow(density, details, 24, 12, width, 8f, measurer, 20.sp, 4f, numberFont)
    }
    Card(Modifier.fillMaxWidth()) {
        Row(
            Modifier.fillMaxWidth().padding(16.dp).onSizeChanged { width.value = it.width },
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            for (detail in details) {
                // Equal weights give each detail the same share of the row, and that share is the
                // column width the font fitting must satisfy.
                Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                    Text(detail.emoji, fontSize = 20.sp)
                    Spacer(Modifier.width(4.dp))
                    // A single line keeps a number from wrapping while its size is being fitted.
                    Text(detail.numberValue, fontSize = numberFont.value, fontWeight = FontWeight.Bold, maxLines = 1)
                }
            }
        }
    }
}
