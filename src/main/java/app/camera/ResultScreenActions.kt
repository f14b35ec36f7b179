/*
 * Click listeners and posted work for the recognition result screen, each chosen by kind. The view
 * button opens the result's saved image full screen through OpenImageListener. ShareRunnable
 * renders the scroll view's content to a JPEG in the shared pictures collection, then either
 * shares it or confirms the save with a toast. setImageSize resizes a view's layout params in one
 * step.
 */
package app.camera

import all.qrcodescanner.barcode.qrcode.scanner.R
import android.app.Activity
import android.app.Dialog
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.bumptech.glide.Glide
import qr.barcode.scanner.anyscan.AnyscanDetailActivity
import qr.barcode.scanner.anyscan.imagePath
import qr.barcode.scanner.extension.imageFile
import java.io.File

/** The result screen's clicks, picked by [kind]: 2, the view button, shows the result's picture full screen. */
class ActivityClickListener(private val activity: AnyscanDetailActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            // Kinds other than 2 do nothing.
            2 -> OpenImageListener(activity, activity.recognizeObject.imagePath.imageFile(), 0).onClick(v)
        }
    }
}

/**
 * Shows [file] full screen; a tap closes it. Both kinds (0 from the basic info, 1 from loadImage)
 * do the same.
 */
class OpenImageListener(private val activity: Activity, private val file: File, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // The dialog's only content is the image, so a tap anywhere on it dismisses the dialog.
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val image = ImageView(activity)
        image.setOnClickListener { dialog.dismiss() }
        dialog.setContentView(image)
        // Glide loads the file off the main thread and fills the image when it is ready. The load
        // is tied to the activity's lifecycle and stops if the activity is destroyed.
        Glide.with(activity).load(file).into(image)
        dialog.show()
    }
}

/**
 * The result screen's posted work, picked by [kind]: 0 draws the content into an image and saves it
 * to the pictures, then shares it through a chooser when [isShare] is set.
 */
class ShareRunnable(private val kind: Int, private val activity: AnyscanDetailActivity, private val isShare: Boolean) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // Only the first child is drawn. That child is the full scrolled content, so the
                // image includes what is off screen.
                val page = activity.binding.content.scrollView.getChildAt(0)
                // Sized to the content's laid-out size. A child not yet laid out has width 0,
                // which makes createBitmap throw IllegalArgumentException.
                val bitmap = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888)
                // White is painted first because a new ARGB_8888 bitmap starts transparent and
                // JPEG has no alpha.
                Canvas(bitmap).apply { drawColor(Color.WHITE) }.also { page.draw(it) }
                val values = ContentValues()
                // The result's timestamp gives each result its own file name.
                values.put(MediaStore.Images.Media.DISPLAY_NAME, "anyscan_${activity.recognizeObject.timestamp}.jpg")
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                val resolver = activity.contentResolver
                // A failed insert returns null and ends the work with neither a toast nor a share.
                val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return
                // Quality 90 of 100; use closes the stream even if compress throws.
                resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                if (isShare) {
                    // The read grant lets the chosen app open the content Uri.
                    val send = Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    // A chooser with no title lets the user pick the target app each time.
                    activity.startActivity(Intent.createChooser(send, null))
                } else {
                    Toast.makeText(activity, R.string.anyscan_saved, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}

/** Lays the view out at [width] x [height] pixels. */
fun View.setImageSize(width: Int, height: Int) {
    // Reassigning layoutParams triggers a new layout. The view must already have layout params, or
    // setting the width throws NullPointerException.
    layoutParams = layoutParams.also {
        it.width = width
        it.height = height
    }
}
