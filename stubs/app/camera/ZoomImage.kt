// Stand-in for the zoomimage pieces (zoomimage is not served) that SwitchTask reads: an image's
// source, its EXIF orientation, and the Glide caches its subsampling uses.
package app.camera

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.Engine
import com.bumptech.glide.load.engine.cache.MemoryCache
import okio.Source

/** Where an image's bytes come from; each call opens a new source. */
fun interface ImageSource {
    fun openSource(): Source
}

class ImageSourceHolder(val imageSource: ImageSource)

/** An image's EXIF orientation (ExifInterface's ORIENTATION_ values). */
class ExifOrientation(val exifOrientation: Int)

class GlideCacheOwner(val glide: Glide)

/** Glide's engine with its memory cache and its active resources (a package-private Glide type). */
class GlideCaches(val glide: Glide, val engine: Engine, val memoryCache: MemoryCache, val activeResources: Any)
