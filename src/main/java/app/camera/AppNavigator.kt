package app.camera

import android.content.Context
import android.content.Intent
import qr.barcode.scanner.activity.CameraActivity

/** The ways from the welcome pages into the app: the paywall, or the camera screen itself. */
object AppNavigator {
    /** The paywall opened from [from], opening the camera when it closes if [startCamera]: it is VipLauncher.open. */
    @JvmStatic
    fun openPaywall(context: Context, from: String, startCamera: Boolean) = VipLauncher.open(context, from, startCamera)

    /** Opens the camera screen, saying whether it shows its tutorial and whether it starts the camera at once. */
    @JvmStatic
    fun openCameraWithExtras(context: Context, showTutorial: Boolean, startCamera: Boolean) {
        context.startActivity(
            Intent(context, CameraActivity::class.java)
                .putExtra("showTutorial", showTutorial)
                .putExtra("startCamera", startCamera)
        )
    }
}
