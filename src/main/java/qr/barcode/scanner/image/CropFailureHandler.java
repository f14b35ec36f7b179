/*
 * Task failure listener that ignores the exception and runs cropAndRecognize with the stored
 * manager, bitmap and uri in the host fragment's lifecycleScope. It is the same fallback that
 * CropResultHandler launches when no recognized item has text.
 */
package qr.barcode.scanner.image;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.lifecycle.LifecycleOwnerKt;

import app.camera.CoroutineLauncher;

import com.google.android.gms.tasks.OnFailureListener;

public final class CropFailureHandler implements OnFailureListener {
   public final ImageProcessManager manager;
   public final Uri uri;
   public final Bitmap bitmap;

   @Override
   public final void onFailure(Exception e) {
      CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(this.manager.host), null, (scope, continuation) -> CropAndRecognizeKt.cropAndRecognize(this.manager, this.bitmap, this.uri, continuation), 3);
   }

   public CropFailureHandler(ImageProcessManager manager, Bitmap bitmap, Uri uri) {
      this.manager = manager;
      this.bitmap = bitmap;
      this.uri = uri;
   }
}
