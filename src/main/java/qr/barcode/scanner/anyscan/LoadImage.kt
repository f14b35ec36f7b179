/*
 * Waits until the recognized image file exists, then, for feature categories, sizes the image view
 * from a stored "w,h" preference, attaches a click listener that opens the file, and loads it into
 * the view with Glide behind a placeholder.
 */
package qr.barcode.scanner.anyscan

import all.qrcodescanner.barcode.qrcode.scanner.R
import com.bumptech.glide.Glide
import app.camera.OpenImageListener
import com.blankj.utilcode.util.SPUtils
import app.camera.RecognizeResult
import app.camera.setImageSize
import kotlinx.coroutines.delay
import java.io.File

suspend fun AnyscanDetailActivity.loadImage(
    imageFile: File,
    result: RecognizeResult
) {
    // The image may still be being written to disk
    while (!imageFile.exists()) {
        // The loop has no limit, so the coroutine stays suspended until the file appears.
        delay(50L)
    }
    // A missing or malformed size, such as an empty string, fails at split[1] or toInt() and is
    // swallowed here, so the view keeps its size.
    runCatching {
        if (result.category.isInFeatureCategories()) {
            val imageSize = SPUtils.getInstance("").getString(
                "recognition_image_w_h"
            )
            val split = imageSize.split(",")
            binding.image.setImageSize(split[0].toInt(), split[1].toInt())
        }
    }
    val image = binding.image
    image.setOnClickListener(OpenImageListener(this, imageFile, 1))
    Glide.with(this).asDrawable().load(imageFile).placeholder(R.drawable.placeholder).into(image)
}
