/*
 * Stacks an image over a black background with a caption at the bottom. startLoading and showCodes
 * both write the same caption, so the later call wins. clear resets the image, the caption and any
 * click handling set from outside.
 */
package qr.barcode.scanner.camerax.view

import all.qrcodescanner.barcode.qrcode.scanner.R
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

/** What is being scanned, over the camera: the picture sent to the AI service, or the codes found. */
class PreviewLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * FIT_CENTER keeps the whole picture visible at its own aspect ratio.
     */
    private val image = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
    private val text = TextView(context).apply {
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        // The padding is in pixels, not dp.
        setPadding(48, 48, 48, 48)
    }

    init {
        setBackgroundColor(Color.BLACK)
        addView(image, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // Added after the image, so the caption draws on top of it.
        addView(text, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
    }

    fun startLoading() {
        text.setText(R.string.recognizing)
    }

    fun showBitmap(bitmap: Bitmap) = image.setImageBitmap(bitmap)

    fun showCodes(codes: List<String>) {
        // One code per line; an empty list leaves the caption blank.
        text.text = codes.joinToString("\n")
    }

    fun clear() {
        image.setImageDrawable(null)
        text.text = ""
        // setOnClickListener makes the view clickable even when given null, so clickability is
        // turned off again on the next line.
        setOnClickListener(null)
        isClickable = false
    }
}
