package qr.barcode.scanner.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The offer sheet's purchase button: a frame around its label, drawn by its background. */
class ShaderButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
