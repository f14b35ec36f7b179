// Stand-in for Firebase Storage's pieces under the names DefaultValueFactory gives them (Firebase
// Storage is not served): the account's bucket, the instance and its bucket URI.
package app.camera

import android.net.Uri
import com.google.firebase.FirebaseApp
import com.google.firebase.storage.FirebaseStorage
import java.io.UnsupportedEncodingException

class AccountInfo(@JvmField val storageBucket: String?)

object StorageService {
    @JvmStatic
    fun create(app: FirebaseApp, bucketUri: Uri?) = FirebaseStorage(app, bucketUri)
}

object StorageUris {
    /** A "gs://bucket" URL as a URI; one without a bucket can't be parsed. */
    @JvmStatic
    fun normalize(url: String): Uri {
        val uri = Uri.parse(url)
        if (uri.authority.isNullOrEmpty()) throw UnsupportedEncodingException("No bucket in $url")
        return uri
    }
}
