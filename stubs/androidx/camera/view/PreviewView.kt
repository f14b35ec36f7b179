// Stand-in for CameraX's PreviewView (camera-view is not served): it shows the frames the
// stand-in camera sends to its surface provider, filling the view.
package androidx.camera.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.camera.core.Preview

class PreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * Frames always fill the view with center crop here; CameraX's PreviewView lets setScaleType
     * change this.
     */
    private val image = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

    init {
        addView(image, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    /** The frame on show; null before the camera sends one. */
    val bitmap: Bitmap? get() = (image.drawable as? BitmapDrawable)?.bitmap

    val surfaceProvider = Preview.SurfaceProvider { frame -> image.post { image.setImageBitmap(frame) } }
}
