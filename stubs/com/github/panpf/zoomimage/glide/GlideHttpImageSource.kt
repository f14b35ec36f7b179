// Stand-in for zoomimage's Glide image source (zoomimage is not served): the Glide whose disk cache
// its subsampling reads.
package com.github.panpf.zoomimage.glide

import com.bumptech.glide.Glide

class GlideHttpImageSource(@JvmField val glide: Glide)
