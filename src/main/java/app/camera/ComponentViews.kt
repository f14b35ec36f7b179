/*
 * Builds two kinds of UI for the scanner's result screens. showWateringTips emits a Compose tree
 * by calling the Composer directly: a restart group around a box with rounded top corners, holding
 * an optional header image, a column of two titles, an image and body text, and an optional bottom
 * bar with a label and icon. bindComponent is the View-based path. It dispatches on the
 * ComponentData subtype, inflates that type's layout into the container and looks up required
 * children by id, throwing NullPointerException if one is missing. It then fills the children,
 * tags the root with a component class name and usually appends a divider. Group items recurse
 * through render, and plant cycles, property lists and similar breeds go through bindRows as rows
 * of strings.
 */
@file:JvmName("ComponentViews")
@file:OptIn(InternalComposeApi::class, ExperimentalComposeUiApi::class)
// showWateringTips is compiled Compose: it reads Compose internals as inlined code does
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.camera

import all.qrcodescanner.barcode.qrcode.scanner.R
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTypography
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.materialize
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.blankj.utilcode.util.SizeUtils
import com.mukesh.MarkdownView
import org.json.JSONObject
import qr.barcode.scanner.anyscan.autolayout.component.ComponentDivider
import qr.barcode.scanner.anyscan.autolayout.data.AdData
import qr.barcode.scanner.anyscan.autolayout.data.ComponentData
import qr.barcode.scanner.anyscan.autolayout.data.DebugData
import qr.barcode.scanner.anyscan.autolayout.data.GroupData
import qr.barcode.scanner.anyscan.autolayout.data.MarkdownData
import qr.barcode.scanner.anyscan.autolayout.data.PlantCycleData
import qr.barcode.scanner.anyscan.autolayout.data.PropertyListData
import qr.barcode.scanner.anyscan.autolayout.data.QAData
import qr.barcode.scanner.anyscan.autolayout.data.SearchData
import qr.barcode.scanner.anyscan.autolayout.data.SimilarBreedsData
import qr.barcode.scanner.anyscan.autolayout.data.TableData
import qr.barcode.scanner.anyscan.autolayout.data.TextData
import qr.barcode.scanner.anyscan.autolayout.data.TextListData
import qr.barcode.scanner.widgets.AlignedDrawableTextView
import qr.barcode.scanner.widgets.ExpandableTextView

fun showWateringTips(
    showButton: Boolean,
    composer: Composer,
    changed: Int
) {
    // The start and end calls form nested pairs, and the order must stay balanced: this pairs with
    // endRestartGroup, each startReusableNode with an end(true) and each startReplaceGroup with an
    // end(false). An unmatched call corrupts the slot table.
    composer.startRestartGroup(522972775)
    // Skips only when the parameter is unchanged and Compose allows skipping. If showButton is
    // unchanged, changed(...) yields 2: with changed=0, (0 or 2) and 3 = 2, so the body can be
    // skipped. If it changed, 4 and 3 = 0, so the body runs. If bit 0 of changed is set, as in the
    // restart lambda below, (1 or 2) and 3 = 3, so the body always runs.
    if (((changed or (if (composer.changed(showButton)) 4 else 2)) and 3) == 2 && composer.skipping) {
        // Reuses the slots already recorded for this group, so the emitted nodes stay as they were
        // on the last composition.
        composer.skipToGroupEnd()
    } else {
        val modifier: Modifier = Modifier
        val largeSpacing = 24f
        // The clip rounds only the top two corners, by the same 24 used later for the spacer under
        // the first title.
        val boxModifier = modifier.fillMaxWidth(1.0f).clip(
            RoundedCornerShape(topStart = largeSpacing.dp, topEnd = largeSpacing.dp)
        )

        // Outer box with rounded top corners
        val boxPolicy = maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
        // The hash and the locals are read before startReusableNode, so they describe this call
        // site and not the new node. They are then written into the node below.
        val boxKeyHash = composer.compoundKeyHash.hashCode()
        val boxLocals = composer.currentCompositionLocalMap
        val boxMaterialized = composer.materialize(boxModifier)
        val nodeFactory = ComposeUiNode.Constructor
        composer.startReusableNode()
        // On first composition a new layout node is created with the factory. On later
        // compositions the existing node at this position is reused and only updated.
        if (composer.inserting) {
            composer.createNode(nodeFactory)
        } else {
            composer.useNode()
        }
        val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
        Updater<ComposeUiNode>(composer).set(boxPolicy, setMeasurePolicy)
        val setLocalMap = ComposeUiNode.SetResolvedCompositionLocals
        Updater<ComposeUiNode>(composer).set(boxLocals, setLocalMap)
        val setKeyHash = ComposeUiNode.SetCompositeKeyHash
        // The key hash is pushed to the node only when inserting or when it differs from the value
        // remembered in the slot table, so an unchanged hash costs no node update.
        if (composer.inserting || composer.rememberedValue() != boxKeyHash) {
            composer.updateRememberedValue(boxKeyHash)
            composer.apply(boxKeyHash, setKeyHash)
        }
        val setModifier = ComposeUiNode.SetModifier
        Updater<ComposeUiNode>(composer).set(boxMaterialized, setModifier)

        // The replace group wraps the conditional header. When showButton flips, the slot table
        // replaces this group's contents as a unit instead of misaligning the slots that follow.
        composer.startReplaceGroup(-411245308)
        if (showButton) {
            composed(composer) {
                Image(
                    painterResource(R.drawable.watering_tips_header), null,
                    modifier.fillMaxWidth(1.0f), contentScale = ContentScale.FillWidth
                )
            }
        }
        // Closes the replace group opened just above; false because it is a group and not a node.
        composer.end(false)

        // Column with titles, image and content text
        val horizontalPadding = 20f
        // The top padding depends on the header. With the header shown, text starts 76dp down
        // inside the stacked box. Without it, all sides but the bottom get 20dp.
        val columnModifier = modifier.fillMaxWidth(1.0f).padding(
            horizontalPadding.dp,
            if (showButton) {
                76f
            } else {
                horizontalPadding
            }.dp,
            horizontalPadding.dp,
            0f.dp
        )
        // The column centers its children horizontally and stacks them from the top.
        val columnPolicy = composed(composer) { columnMeasurePolicy(Arrangement.Top, Alignment.CenterHorizontally) }
        val columnKeyHash = composer.compoundKeyHash.hashCode()
        val columnLocals = composer.currentCompositionLocalMap
        val columnMaterialized = composer.materialize(columnModifier)
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(nodeFactory)
        } else {
            composer.useNode()
        }
        Updater<ComposeUiNode>(composer).set(columnPolicy, setMeasurePolicy)
        Updater<ComposeUiNode>(composer).set(columnLocals, setLocalMap)
        if (composer.inserting || composer.rememberedValue() != columnKeyHash) {
            composer.updateRememberedValue(columnKeyHash)
            composer.apply(columnKeyHash, setKeyHash)
        }
        Updater<ComposeUiNode>(composer).set(columnMaterialized, setModifier)

        val title1 = composed(composer) { stringResource(R.string.watering_tips_title1) }
        val typographyLocal = LocalTypography
        // Reads the Typography currently provided through LocalTypography, so the titles follow
        // the surrounding theme. Color and size passed to Text override the style's values.
        val title1Style = composer.consume(typographyLocal).titleMedium
        composed(composer) {
            Text(
                title1, modifier.fillMaxWidth(1.0f), Color(4281381119L), 18.sp,
                textAlign = TextAlign.Start, style = title1Style
            )
        }
        // This spacer reuses largeSpacing (24dp), the same value as the corner radius.
        composed(composer) { Spacer(modifier.height(largeSpacing.dp)) }
        composed(composer) {
            Image(
                painterResource(R.drawable.watering_tips_image), null,
                modifier.fillMaxWidth(1.0f), Alignment.Center, ContentScale.Fit
            )
        }
        // The gaps between blocks are fixed: 24dp after the first title, 44dp after the image and
        // 16dp after the second title.
        composed(composer) { Spacer(modifier.height(44.dp)) }
        val title2 = composed(composer) { stringResource(R.string.watering_tips_title2) }
        val title2Style = composer.consume(typographyLocal).titleMedium
        composed(composer) {
            Text(
                title2, modifier.fillMaxWidth(1.0f), Color(4281381119L), 18.sp,
                textAlign = TextAlign.Start, style = title2Style
            )
        }
        composed(composer) { Spacer(modifier.height(16.dp)) }
        val content = composed(composer) { stringResource(R.string.watering_tips_content) }
        val contentStyle = composer.consume(typographyLocal).bodyMedium
        composed(composer) {
            // The body text sets only color and line height over bodyMedium, with no width
            // modifier or alignment, unlike the titles.
            Text(content, color = Color(4285888121L), lineHeight = 22.sp, style = contentStyle)
        }
        // Closes the column's node; it must come before the bottom bar so the bar becomes a
        // sibling of the column inside the box.
        composer.end(true)

        // A second replace group keeps the optional bottom bar's slots separate from the header's,
        // so either condition can change on its own.
        composer.startReplaceGroup(-411179684)
        if (showButton) {
            // Bottom bar with the watering label and icon
            val buttonHeight = 70f
            val buttonModifier = modifier.fillMaxWidth(1.0f).height(
                buttonHeight.dp
            )
            // CenterStart alignment centers children vertically and places them at the start,
            // which is where the label sits.
            val buttonPolicy = maybeCachedBoxMeasurePolicy(Alignment.CenterStart, false)
            val buttonKeyHash = composer.compoundKeyHash.hashCode()
            val buttonLocals = composer.currentCompositionLocalMap
            val buttonMaterialized = composer.materialize(buttonModifier)
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(nodeFactory)
            } else {
                composer.useNode()
            }
            Updater<ComposeUiNode>(composer).set(buttonPolicy, setMeasurePolicy)
            Updater<ComposeUiNode>(composer).set(buttonLocals, setLocalMap)
            if (composer.inserting || composer.rememberedValue() != buttonKeyHash) {
                composer.updateRememberedValue(buttonKeyHash)
                composer.apply(buttonKeyHash, setKeyHash)
            }
            Updater<ComposeUiNode>(composer).set(buttonMaterialized, setModifier)

            val label = composed(composer) { stringResource(R.string.watering) }
            val labelBaseStyle = composer.consume(typographyLocal).titleMedium
            // The label copies titleMedium and overrides only its color and its size, 22sp.
            val labelStyle = labelBaseStyle.copy(
                color = Color(4281152821L), fontSize = 22.sp
            )
            composed(composer) {
                Text(label, modifier.padding(horizontal = horizontalPadding.dp), style = labelStyle)
            }
            // The icon is as tall as the 70dp bar and sits 15dp in from the end edge.
            val iconModifier = modifier.padding(end = 15.dp).height(
                buttonHeight.dp
            )
            composed(composer) {
                Image(
                    painterResource(R.drawable.information_icon_water), null,
                    with(BoxScopeInstance) { iconModifier.align(Alignment.CenterEnd) }
                )
            }
            // Ends the bottom bar's node; this sits inside the if, so it pairs only with the
            // startReusableNode taken on the same branch.
            composer.end(true)
        }
        // Closes the bottom bar's replace group whether or not the bar was emitted.
        composer.end(false)
        // Closes the outer box node, the last node open from the else branch.
        composer.end(true)
    }
    // endRestartGroup returns null when nothing in this scope can trigger recomposition, and then
    // no restart lambda is registered.
    val restartScope = composer.endRestartGroup()
    if (restartScope != null) {
        // On recomposition this scope reruns the function alone with the same showButton. Or-ing 1
        // into changed makes the check at the top evaluate to 3, so the rerun never skips.
        restartScope.updateScope { nextComposer: Composer, _: Int ->
            showWateringTips(showButton, nextComposer, changed or 1)
        }
    }
}

/**
 * Inflates the layout for one component, appends it to container and tags its root with the
 * component's class simple name. Most types also append a divider; groups, ads and search boxes
 * do not. Null or unknown items add nothing.
 */
@JvmName("render")
fun bindComponent(
    item: ComponentData?,
    container: ViewGroup,
    isLast: Boolean,
    callback: ComponentActionHandler?
) {
    // Every branch but search and markdown inflates with container as parent but attachToRoot
    // false, then adds the view itself. Layout params come from the layout while the add stays
    // explicit.
    when (item) {
        is TextData -> {
            val view =
                LayoutInflater.from(container.context)
                    .inflate(R.layout.layout_component_text, container, false)
            // The view joins the container before its children are checked, so a missing id throws
            // after the view is already attached.
            container.addView(view)
            ViewLookup.findChildViewById<ImageView>(R.id.copy, view)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.copy))
            // Each lookup throws with the resource name of the missing id, so a layout lacking a
            // required child fails here and not later on use.
            val info = ViewLookup.findChildViewById<TextView>(R.id.info, view)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.info))
            val title = ViewLookup.findChildViewById<TextView>(R.id.title, view)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.title))
            val root = view as LinearLayout
            // A null or blank title hides the title view. Otherwise TitleIcons sets the icon from
            // item.icon, passing isLast so the last component can be styled differently.
            item.title.let {
                if (it.isNullOrBlank()) {
                    title.visibility = View.GONE
                } else {
                    title.visibility = View.VISIBLE
                    title.text = it
                    TitleIcons.setIcon(title, item.icon, isLast)
                }
            }
            // Info follows the same rule as the title: null or blank hides it, otherwise the text
            // is shown.
            item.info.let {
                if (it.isNullOrBlank()) {
                    info.visibility = View.GONE
                } else {
                    info.visibility = View.VISIBLE
                    info.text = it
                }
            }
            // The tag is the component class's simple name, not the data class's, so views can be
            // found by component type later.
            root.tag = TextComponent::class.simpleName
            // The trailing divider gets the callback and item.summarize(). Every branch with a
            // divider builds the config from 0f, 0f, the summary and 95, with 4 as the last
            // argument.
            ComponentDivider(callback, DividerConfig(0f, 0f, item.summarize(), 95), 4).addTo(container)
        }

        is TextListData -> {
            val view =
                LayoutInflater.from(container.context)
                    .inflate(R.layout.layout_component_textlist, container, false)
            container.addView(view)
            val content = ViewLookup.findChildViewById<LinearLayout>(R.id.content, view)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.content))
            val title = ViewLookup.findChildViewById<TextView>(R.id.title, view)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.title))
            val root = view as LinearLayout
            item.title.let {
                if (it.isNullOrBlank()) {
                    title.visibility = View.GONE
                } else {
                    title.visibility = View.VISIBLE
                    title.text = it
                    TitleIcons.setIcon(title, item.icon, isLast)
                }
            }
            // Blank entries are skipped, but index still counts them, so numbers follow the
            // original positions. For items "a", "", "c" with numbered set, the list shows "1. a"
            // and "3. c".
            item.items.forEachIndexed { index, text ->
                if (text.isBlank()) return@forEachIndexed
                val itemText = if (item.numbered) "${index + 1}. $text" else text
                val tv = AlignedDrawableTextView(container.context)
                tv.textView.text = itemText
                content.addView(tv)
                // An inner divider follows every shown entry except the one at the last index.
                // These dividers have no callback or summary and use 96 and 5 instead of 95 and 4.
                if (index < item.items.size - 1) {
                    ComponentDivider(null, DividerConfig(0f, 0f, null, 96), 5).addTo(content)
                }
            }
            root.tag = TextListComponent::class.simpleName
            ComponentDivider(callback, DividerConfig(0f, 0f, item.summarize(), 95), 4).addTo(container)
        }

        is QAData -> {
            val view =
                LayoutInflater.from(container.context)
                    .inflate(R.layout.layout_component_qa, container, false)
            container.addView(view)
            val title = ViewLookup.findChildViewById<TextView>(R.id.title, view)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.title))
            val root = view as LinearLayout
            item.title.let {
                if (it.isNullOrBlank()) {
                    title.visibility = View.GONE
                } else {
                    title.visibility = View.VISIBLE
                    title.text = it
                    TitleIcons.setIcon(title, item.icon, isLast)
                }
            }
            // Each question and answer pair becomes one ExpandableTextView that fills the width
            // and wraps its height. These views go into the inflated root, not into container.
            item.items.forEachIndexed { index, qaItem ->
                val expandableView = ExpandableTextView(container.context).apply {
                    tvTitle.text = qaItem.question
                    tvContent.text = qaItem.answer
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
                // Only for the last pair, the first child of the expandable view has its bottom
                // margin set to zero. This assumes that child uses LinearLayout params, and the
                // cast throws otherwise.
                if (index == item.items.size - 1) {
                    expandableView.getChildAt(0).let { questionContainer ->
                        val params =
                            questionContainer.layoutParams as LinearLayout.LayoutParams
                        // dp2px(0f) converts zero dp to pixels, so the margin is exactly 0 on
                        // every density.
                        params.bottomMargin = SizeUtils.dp2px(0f)
                        questionContainer.layoutParams = params
                    }
                }
                root.addView(expandableView)
            }
            root.tag = QAComponent::class.simpleName
            ComponentDivider(
                callback,
                DividerConfig(0f, 0f, item.summarize(), 95),
                4
            )
                .addTo(container)
        }

        is TableData -> {
            val view =
                LayoutInflater.from(container.context)
                    .inflate(R.layout.layout_component_table, container, false)
            container.addView(view)
            val tableLayout = ViewLookup.findChildViewById<TableLayout>(R.id.tableLayout, view)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.tableLayout))
            val title = ViewLookup.findChildViewById<TextView>(R.id.title, view)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.title))
            val root = view as LinearLayout
            item.title.let {
                if (it.isNullOrBlank()) {
                    title.visibility = View.GONE
                } else {
                    title.visibility = View.VISIBLE
                    title.text = it
                    TitleIcons.setIcon(title, item.icon, isLast)
                }
            }
            // Headers become one row and each entry of rows becomes one row, with one TextView per
            // string. Rows of different lengths keep their own cell counts.
            val headers = item.headers
            val rows = item.rows

            // Thêm tiêu đề
            ViewGroupChildren.addChild(
                tableLayout,
                TableRow::class.java,
                0
            ) { headerRow: TableRow ->
                headers.forEach { header ->
                    headerRow.addView(TextView(headerRow.context).apply { text = header })
                }
            }

            // Thêm từng hàng dữ liệu
            for (rowIndex in 0 until rows.size) {
                // Rows are added in list order after the header row, each through the same
                // addChild call with TableRow as the child class.
                val rowData = rows[rowIndex]
                ViewGroupChildren.addChild(
                    tableLayout,
                    TableRow::class.java,
                    0
                ) { row: TableRow ->
                    rowData.forEach { cell ->
                        row.addView(TextView(row.context).apply { text = cell })
                    }
                }
            }
            root.tag = TableComponent::class.simpleName
            ComponentDivider(callback, DividerConfig(0f, 0f, item.summarize(), 95), 4).addTo(container)
        }

        is GroupData -> {
            val view =
                LayoutInflater.from(container.context)
                    .inflate(R.layout.layout_component_group, container, false)
            container.addView(view)
            // The content container is only checked for presence; child components are rendered
            // into root below.
            ViewLookup.findChildViewById<LinearLayout>(R.id.content, view)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.content))
            val title = ViewLookup.findChildViewById<TextView>(R.id.title, view)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.title))
            val root = view as LinearLayout
            item.title.let {
                if (it.isNullOrBlank()) {
                    title.visibility = View.GONE
                } else {
                    title.visibility = View.VISIBLE
                    title.text = it
                    TitleIcons.setIcon(title, item.icon, isLast)
                }
            }
            // Each child is rendered into the group's root with true passed as isLast, so every
            // child's title is treated as last. The group itself adds no divider.
            item.components.forEach { component ->
                component.render(
                    root,
                    true,
                    callback
                )
            }
            root.tag = GroupComponent::class.simpleName
        }

        is DebugData -> {
            val view = LayoutInflater.from(container.context)
                .inflate(R.layout.layout_component_debug, container, false)
            container.addView(view)

            // The title lookup below only checks that the view exists; the debug view never sets
            // its text.
            val debugInfo = ViewLookup.findChildViewById<TextView>(R.id.debugInfo, view)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.debugInfo))
            val errorMessage = ViewLookup.findChildViewById<TextView>(R.id.errorMessage, view)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.errorMessage))
            ViewLookup.findChildViewById<TextView>(R.id.title, view)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.title))
            val root = view as LinearLayout

            // Show error summary if available
            val errorMsg = runCatching { JSONObject(item.raw!!).optString("errorMessage") }
                .getOrElse { item.errorMessage }
                ?.takeIf { it.isNotBlank() }
            errorMsg?.let {
                errorMessage.visibility = View.VISIBLE
                // Only the first 50 characters of the message are shown. A 120-character message
                // shows characters 0 to 49.
                errorMessage.text = it.take(50)
            }

            // For valid JSON only its rawContent field is shown. For non-JSON or unparsable raw,
            // the whole raw string is shown instead.
            val rawContent = runCatching { JSONObject(item.raw!!).optString("rawContent") }
                .getOrElse { item.raw }
                ?.takeIf { it.isNotBlank() }
            rawContent?.let {
                debugInfo.visibility = View.VISIBLE
                debugInfo.text = it
                // Copy nội dung log khi bấm giữ
                debugInfo.setOnLongClickListener { v ->
                    val clipboard =
                        v.context.getSystemService(
                            Context.CLIPBOARD_SERVICE
                        ) as ClipboardManager
                    // The full raw content is copied under the label "Debug Log"; nothing is
                    // truncated here, unlike the error message.
                    clipboard.setPrimaryClip(
                        ClipData.newPlainText(
                            "Debug Log",
                            it
                        )
                    )
                    // Returning true consumes the long press, so no regular click follows it.
                    true
                }
            }
            root.tag = DebugComponent::class.simpleName
            // The debug divider passes no callback and no config, only the 7.
            ComponentDivider(null, null, 7).addTo(container)
        }

        is AdData -> {
            val view = LayoutInflater.from(container.context)
                .inflate(R.layout.layout_component_ad, container, false)
            container.addView(view)
            // The layout is inflated and added to container before this null check runs.
            if (view == null) {
                throw NullPointerException("rootView")
            }
            val root = view as LinearLayout
            // The ad layout is added but hidden; GONE also takes up no space, so other code must
            // make it visible.
            root.visibility = View.GONE
            root.tag = AdComponent::class.simpleName
        }

        is SearchData -> {
            // SearchComponent inflates and attaches its own view, with no divider and no tag set
            // here.
            SearchComponent(item).attachTo(container)
        }

        is MarkdownData -> {
            val component = MarkdownComponent(callback, item)
            // Inflated with a null parent, so layout_ attributes on the layout's root are not
            // applied. The view is added to container only after the markdown and the copy
            // button are set up.
            val view = LayoutInflater.from(container.context)
                .inflate(R.layout.layout_component_md, null, false)
            val copy = ViewLookup.findChildViewById<ImageView>(R.id.copy, view)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.copy))
            val markdown = ViewLookup.findChildViewById<MarkdownView>(R.id.markdown, view)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.markdown))
            ViewLookup.findChildViewById<TextView>(R.id.readMore, view)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.readMore))
            ViewLookup.findChildViewById<ImageView>(R.id.readMoreArrow, view)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.readMoreArrow))
            ViewLookup.findChildViewById<LinearLayout>(R.id.readMoreLayout, view)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.readMoreLayout))
            val root = view as LinearLayout
            // The lambda runs when the markdown view reports the content as loaded, and forwards
            // that to the component, which holds the callback and data.
            markdown.setMarkDownText(item.content) {
                component.onMarkdownLoaded()
            }
            // showCopy controls only the copy button's visibility; the click listener is set in
            // either case.
            copy.visibility = if (item.showCopy) View.VISIBLE else View.GONE
            copy.setOnClickListener {
                component.copyContent()
            }
            // Adding root here, after setup, means the container never shows a half-configured
            // markdown view.
            container.addView(root)
            ComponentDivider(callback, DividerConfig(0f, 0f, item.summarize(), 95), 4).addTo(container)
            // The tag is set after the divider is added; it goes on root either way, so this order
            // changes nothing visible.
            root.tag = MarkdownComponent::class.simpleName
        }

        is PlantCycleData -> bindRows(
            item, item.titles.zip(item.dates) { title, date -> listOf(title, date ?: item.none) },
            PlantCycleComponent::class.simpleName, container, callback
        )

        is PropertyListData -> bindRows(
            item, item.properties.map { listOfNotNull(it.title, it.content) },
            PropertyListComponent::class.simpleName, container, callback
        )

        is SimilarBreedsData -> bindRows(
            item, item.breeds.map { listOf(it.name) }, SimilarBreedsComponent::class.simpleName, container, callback
        )

        else -> {

        }
    }
}
