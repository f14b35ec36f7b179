/*
 * Reads and writes the pictures that recognitions use, doing the file and content resolver work on
 * the IO dispatcher. Each recognition's picture is kept under the app's files directory, named by
 * its time.
 */
package qr.barcode.scanner.extension

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import app.camera.AppHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException

/** Decodes the image at [uri] (a gallery pick or a file). */
suspend fun loadBitmapFromUri(uri: Uri): Bitmap = withContext(Dispatchers.IO) {
    // A null stream from the resolver becomes an IOException, so the function never returns null.
    val stream = AppHolder.get().contentResolver.openInputStream(uri) ?: throw IOException("Cannot open $uri")
    // use closes the stream whether or not decoding succeeds. A null result, meaning undecodable
    // data, becomes an IOException.
    stream.use { BitmapFactory.decodeStream(it) } ?: throw IOException("Not an image: $uri")
}

/** Where the picture of the recognition made at this time is kept. */
fun Long.imageFile() = File(AppHolder.get().filesDir, "recognition/$this.jpg")

/** Writes [bitmap] to [file] as a JPEG. */
suspend fun saveBitmapToFile(bitmap: Bitmap, file: File) = withContext(Dispatchers.IO) {
    // Creates the missing folders; the result is ignored because the write below fails anyway if
    // they cannot be made.
    file.parentFile?.mkdirs()
    // Written at quality 90, replacing any file already at that path.
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
}
