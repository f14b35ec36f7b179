/*
 * Sets the camera layout, makes sure a current category exists, and adds the camera fragment only
 * on first creation.
 */
package qr.barcode.scanner.activity

import all.qrcodescanner.barcode.qrcode.scanner.R
import android.os.Bundle
import app.camera.CategoryDataLoader
import qr.barcode.scanner.camerax.CameraFragment
import qr.barcode.scanner.data.category.CategoryData

/** Hosts the camera screen: its fragment goes into R.id.fragment_container. */
class CameraActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)
        // Opened without a category (as from the start), the screen opens in the chat category.
        if (!CategoryData.isCurrentSet) CategoryData.current = CategoryDataLoader.load(this)
        // Skipped on recreation, because the fragment manager restores the fragment already there
        // and adding it again would stack a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, CameraFragment()).commit()
        }
    }
}
