/*
 * Loads the image named in the intent, shows it, and when the crop button is tapped writes the
 * chosen region to a cache file that becomes the activity's result. The dragged bound is in view
 * coordinates, so performCrop maps it through the inverse of the ImageView's matrix and clamps it
 * to the bitmap before cropping. Without a usable bound, a centred region is used. source stays
 * null until loading ends, and performCrop does nothing before then.
 */
package qr.barcode.scanner.image

import all.qrcodescanner.barcode.qrcode.scanner.R
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import app.camera.FinderRects
import kotlinx.coroutines.launch
import qr.barcode.scanner.activity.BaseActivity
import qr.barcode.scanner.extension.loadBitmapFromUri
import qr.barcode.scanner.extension.saveBitmapToFile
import qr.barcode.scanner.widgets.BoundsView
import java.io.File
import kotlin.math.min

/**
 * Crops the image at "extra_image_uri" to the part the user drags out, else to its middle at most
 * twice as long as it is wide, and returns the crop's file Uri. It closes when the image can't be read.
 */
class CropImageActivity : BaseActivity() {
    private lateinit var image: ImageView
    private lateinit var bounds: BoundsView
    /**
     * Null until the image has loaded, and also when it could not be read.
     */
    private var source: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crop_image)
        image = findViewById(R.id.crop_image)
        bounds = findViewById(R.id.crop_bounds)
        findViewById<View>(R.id.crop_button).setOnClickListener(CropButtonListener(this))
        // A missing extra gives a null uri, which leads to finish below.
        val uri = intent.getStringExtra("extra_image_uri")?.let(Uri::parse)
        lifecycleScope.launch {
            // runCatching turns any read failure into null instead of letting it crash the
            // activity.
            source = uri?.let { runCatching { loadBitmapFromUri(it) }.getOrNull() }
            // The image is shown only when decoding succeeded; otherwise the activity closes.
            source?.let(image::setImageBitmap) ?: finish()
        }
    }

    suspend fun performCrop() {
        // Returns without a result while loading is still in progress.
        val picture = source ?: return
        val dragged = bounds.currentBound?.let { bound ->
            val shown = RectF(bound).also(Matrix().also(image.imageMatrix::invert)::mapRect)
            // The bound is rounded to whole pixels, then clamped to the bitmap, so a drag outside
            // the image cannot reach past its edges.
            FinderRects.clampRect(Rect().also(shown::round), picture.width, picture.height)
        }
        // A missing bound, or one that is empty after clamping, falls back to the centred region.
        val rect = dragged?.takeUnless { it.isEmpty } ?: middle(picture)
        // The file name is fixed, so each crop overwrites the previous one.
        val file = File(cacheDir, "images/cropped_image.jpg")
        saveBitmapToFile(Bitmap.createBitmap(picture, rect.left, rect.top, rect.width(), rect.height()), file)
        // The result is a file Uri pointing into the app's cache.
        setResult(RESULT_OK, Intent().setData(Uri.fromFile(file)))
        finish()
    }

    private fun middle(picture: Bitmap): Rect {
        // For a 1000x3000 picture, width = min(1000, 6000) = 1000 and height = min(3000, 2000) =
        // 2000.
        val width = min(picture.width, picture.height * 2)
        val height = min(picture.height, picture.width * 2)
        val left = (picture.width - width) / 2
        // Continuing that example, left = 0 and top = 500, which gives Rect(0, 500, 1000, 2500).
        val top = (picture.height - height) / 2
        return Rect(left, top, left + width, top + height)
    }
}
