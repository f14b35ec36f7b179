// Stand-in for zoomimage's Glide holder (zoomimage is not served): the Glide its subsampling reads.
package com.github.panpf.zoomimage.glide

import com.bumptech.glide.Glide

class a(@JvmField val a: Glide)
