/*
 * Maps a 0–100 SeekBar onto a 0–1 zoom ratio in both directions. A user's drag is divided by 100
 * and sent to the single zoom listener. setLinearRatio clamps, scales and rounds a ratio into the
 * progress.
 */
package qr.barcode.scanner.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import kotlin.math.roundToInt

/** The zoom slider: its position is the camera's linear zoom, from 0 to 1. */
class ZoomSliderController @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SeekBar(context, attrs) {

    fun interface OnZoomChangeListener {
        fun onZoomChange(linearRatio: Float)
    }

    private var zoomChangeListener: OnZoomChangeListener? = null

    init {
        max = STEPS
        setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only the user's moves are reported; setLinearRatio moves the slider silently.
                if (fromUser) zoomChangeListener?.onZoomChange(progress / STEPS.toFloat())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /**
     * Only one listener is kept; passing null stops the reports.
     */
    fun setOnZoomChangeListener(listener: OnZoomChangeListener?) {
        zoomChangeListener = listener
    }

    fun setLinearRatio(ratio: Float) {
        // Out-of-range ratios are clamped first: 0.237 becomes progress 24, and 1.3 becomes 100.
        progress = (ratio.coerceIn(0f, 1f) * STEPS).roundToInt()
    }

    private companion object {
        const val STEPS = 100
    }
}
