/*
 * Click listener that launches CropImageActivity.performCrop as a coroutine in the activity's
 * lifecycleScope. The work is cancelled if the activity is destroyed, and each click starts a
 * separate coroutine.
 */
package qr.barcode.scanner.image;

import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;

import app.camera.CoroutineLauncher;

public final class CropButtonListener implements View.OnClickListener {
   public final CropImageActivity cropActivity;

   @Override
   public final void onClick(View v) {
      CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(this.cropActivity), null, (scope, continuation) -> this.cropActivity.performCrop(continuation), 3);
   }

   public CropButtonListener(CropImageActivity cropActivity) {
      this.cropActivity = cropActivity;
   }
}
