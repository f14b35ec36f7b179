package qr.barcode.scanner.anyscan

import all.qrcodescanner.barcode.qrcode.scanner.databinding.ActivityAnyscanDetailBinding
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import app.camera.CardNavigator
import app.camera.FeatureCategories
import app.camera.RecognizeResult
import app.camera.ComponentActionHandler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import qr.barcode.scanner.anyscan.autolayout.compose.InformationCard
import qr.barcode.scanner.anyscan.autolayout.compose.explore.ExploreActivity
import qr.barcode.scanner.anyscan.autolayout.data.RecognizeObject
import qr.barcode.scanner.camerax.feature.FeatureCategory

/**
 * The result screen: a recognition's object (title, subtitle, description, tags and picture) and
 * its components, with save and share of the content as an image.
 */
class AnyscanDetailActivity : AppCompatActivity(), CardNavigator {
    lateinit var binding: ActivityAnyscanDetailBinding

    /** The result shown, from the intent's [EXTRA_RESULT]. */
    lateinit var recognizeResult: RecognizeResult
    val recognizeObject: RecognizeObject get() = recognizeResult.recognizeObject

    /** Set once a component has shown its content. */
    var isContentLoaded = false

    /** How far the content is scrolled. */
    var scrollOffset = 0

    /** A part of the screen that can be shown in full, when one is there; save and share expand it. */
    var expandState: ExpandState? = null

    /** The components' views, in order. */
    val sectionViews = MutableStateFlow<List<View>>(emptyList())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAnyscanDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        recognizeResult = RecognizeResult.decode(intent.getStringExtra(EXTRA_RESULT)!!)
        val content = binding.content
        content.scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, y, _, _ -> scrollOffset = y })
        val components = recognizeResult.components
        components.forEachIndexed { index, item ->
            item.render(content.components, index == components.lastIndex, ComponentActionHandler { action, component -> onComponentAction(action, component) })
        }
        sectionViews.value = content.components.children.toList()
        binding.save.setOnClickListener { lifecycleScope.launch { saveScreen(false) } }
        binding.share.setOnClickListener { lifecycleScope.launch { saveScreen(true) } }
        binding.explore.setOnClickListener { ExploreActivity.start(this, recognizeObject) }
        // The basic info and then the picture, once its file is written: the picture is loaded here
        // only, not again through loadImage.
        lifecycleScope.launch { setupBasicInfo() }
    }

    /** Opens the deep explore on [card], or on [question]. */
    override fun show(card: InformationCard?, question: String?) = ExploreActivity.start(this, recognizeObject, card, question)

    companion object {
        /** The intent extra carrying the result to show: its JSON, the form it is saved in. */
        const val EXTRA_RESULT = "extra_recognize_result"
    }
}

/** An expandable part of the screen: [state] is whether it shows in full. */
class ExpandState(val state: StateFlow<Boolean>)

/** How many components the result has. */
val RecognizeResult.count get() = components.size

/** The recognition's picture is kept under the recognition's time. */
val RecognizeObject.imagePath get() = timestamp

/** Whether this category key is a FeatureCategory's. */
fun String.isInFeatureCategories() = FeatureCategory.entries.any { FeatureCategories.keyOf(it) == this }
