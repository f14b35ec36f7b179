/*
 * Fills the detail header from recognizeObject: title label, subtitle and description text, and
 * one styled chip per tag. It then loads the captured image the same way loadImage does: it waits
 * for the file, resizes the view from the stored "w,h" preference for matching feature categories,
 * and attaches an open-image listener.
 */
package qr.barcode.scanner.anyscan

import all.qrcodescanner.barcode.qrcode.scanner.R
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.google.android.material.chip.Chip
import app.camera.ActivityClickListener
import app.camera.OpenImageListener
import com.blankj.utilcode.util.SPUtils
import androidx.appcompat.view.ContextThemeWrapper
import app.camera.setImageSize
import kotlinx.coroutines.delay
import qr.barcode.scanner.extension.imageFile
import qr.barcode.scanner.extension.label

suspend fun AnyscanDetailActivity.setupBasicInfo() {
    val content = binding.content
    // The view button shows only when the result count is zero or negative.
    content.viewButton.isVisible = this.recognizeResult.count <= 0
    content.viewButton.setOnClickListener(ActivityClickListener(this, 2))
    content.titleText.text = recognizeObject.entity.label()
    // The section hides only when both fields are blank, and nothing here makes it visible again.
    if (recognizeObject.subtitle.isNullOrBlank() && recognizeObject.imageUrl.isNullOrBlank()) {
        content.subtitleSection.isGone = true
    }
    content.subtitleText.text = recognizeObject.subtitle
    content.descriptionText.text = recognizeObject.imageUrl
    if (
        recognizeObject.subtitle.isNullOrBlank() || recognizeObject.imageUrl.isNullOrBlank()
    ) {
        content.contentContainer.isGone = true
    }
    // This sets the final visibility from imageUrl alone; a whitespace-only value still counts as
    // present, because isNullOrEmpty does not trim.
    content.contentContainer.isVisible = !recognizeObject.imageUrl.isNullOrEmpty()
    // Chips are appended without clearing the group, so a second call adds duplicates.
    for (element in recognizeObject.tags) {
        val chipGroup = content.chipGroup
        // Wrapping the context applies the CategoryChip style as the chip's theme.
        val chip = Chip(ContextThemeWrapper(chipGroup.context, R.style.CategoryChip))
        chip.text = element.title
        chip.setTextAppearance(R.style.CategoryChipTextAppearance)
        chipGroup.addView(chip)
    }
    val imageFile = this.recognizeObject.imagePath.imageFile()
    // The image may still be being written to disk
    while (!imageFile.exists()) {
        delay(50L)
    }
    // A size preference that can't be parsed is swallowed, leaving the view's current size.
    runCatching {
        if (this.recognizeObject.matchesFeatureCategory()) {
            val imageSize = SPUtils.getInstance("").getString(
                "recognition_image_w_h"
            )
            val split = imageSize.split(",")
            binding.image.setImageSize(split[0].toInt(), split[1].toInt())
        }
    }
    val image = binding.image
    // The listener receives 0 here, while loadImage passes 1.
    image.setOnClickListener(OpenImageListener(this, imageFile, 0))
    Glide.with(this).asDrawable().load(imageFile).placeholder(R.drawable.placeholder).into(image)
}
