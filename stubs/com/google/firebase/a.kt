// FirebaseApp (firebase-common, served) under the short name that Firebase Storage's default-instance
// code calls: c() the default app, a() checks that it is not deleted, c its options.
package com.google.firebase

import app.camera.AppOptions

class a(val app: FirebaseApp) {
    @JvmField
    val c = AppOptions(app.options.storageBucket)

    /** FirebaseApp.getOptions throws once the app is deleted. */
    fun a() {
        app.options
    }

    companion object {
        @JvmStatic
        fun c() = a(FirebaseApp.getInstance())
    }
}
