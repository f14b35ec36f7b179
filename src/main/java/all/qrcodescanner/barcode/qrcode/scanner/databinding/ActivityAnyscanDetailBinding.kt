/*
 * Holds the views of the scan detail screen, each found by its id in the inflated layout. The
 * screen's binding builds a separate binding for its content part, which owns the scroll view and
 * the text, chip and component containers. inflate must be used, or a root of the right type
 * passed in, before any view is read.
 */
package all.qrcodescanner.barcode.qrcode.scanner.databinding

import all.qrcodescanner.barcode.qrcode.scanner.R
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.chip.ChipGroup

/** The views of activity_anyscan_detail.xml, as view binding gives them. */
class ActivityAnyscanDetailBinding(val root: CoordinatorLayout) {
    val appBar: AppBarLayout = root.findViewById(R.id.appBar)
    /**
     * The content binding is built from the view with id content, which has to be a
     * NestedScrollView for the constructor to accept it.
     */
    val content = LayoutAnyscanDetailContentBinding(root.findViewById(R.id.content))
    val image: ImageView = root.findViewById(R.id.image)
    val save: View = root.findViewById(R.id.save)
    val share: View = root.findViewById(R.id.share)
    val explore: View = root.findViewById(R.id.explore)

    companion object {
        // Inflates with no parent and without attaching, so the root's layout_ attributes are not
        // applied; the cast throws if the layout's root is not a CoordinatorLayout.
        fun inflate(inflater: LayoutInflater) =
            ActivityAnyscanDetailBinding(inflater.inflate(R.layout.activity_anyscan_detail, null, false) as CoordinatorLayout)
    }
}

/** The views of layout_anyscan_detail_content.xml, whose root is the scroll view. */
class LayoutAnyscanDetailContentBinding(val root: NestedScrollView) {
    /**
     * Is the same object as root, not a second view.
     */
    val scrollView = root
    val titleText: TextView = root.findViewById(R.id.titleText)
    val viewButton: Button = root.findViewById(R.id.viewButton)
    val subtitleSection: LinearLayout = root.findViewById(R.id.subtitleSection)
    val subtitleText: TextView = root.findViewById(R.id.subtitleText)
    val contentContainer: LinearLayout = root.findViewById(R.id.contentContainer)
    val descriptionText: TextView = root.findViewById(R.id.descriptionText)
    val chipGroup: ChipGroup = root.findViewById(R.id.chipGroup)
    val components: LinearLayout = root.findViewById(R.id.components)
}
