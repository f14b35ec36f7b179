// Stand-in for Firebase Storage (not served): the instance for an app and a bucket, made by the
// default-instance code in DefaultValueFactory. Nothing is uploaded or read here.
package com.google.firebase.storage

import android.net.Uri
import com.google.firebase.FirebaseApp

class FirebaseStorage(val app: FirebaseApp, val bucketUri: Uri?)
