/*
 * Gives a camera fragment entry points for recognizing codes in images. cropRecognize and
 * cropRecognizeUri each launch a coroutine that passes this manager and the input to a top-level
 * crop-recognize function. The public fields are read from outside the class; for example,
 * CropResultHandler uses host and handleResult.
 */
package qr.barcode.scanner.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.LifecycleOwnerKt;

import app.camera.Action;
import app.camera.BiCallback;
import app.camera.CoroutineLauncher;
import app.camera.ImageProcessor;
import app.camera.IndexedCallback;
import app.camera.IndexedFunction;

import kotlin.jvm.internal.Intrinsics;

import qr.barcode.scanner.camerax.CameraFragment;

/**
 * Launches crop-and-recognize work for the camera host. The results go to `handleResult`; all
 * coroutines run in the host's lifecycle scope.
 */
public final class ImageProcessManager {
   public final ResultCallback resultHandler;
   public final Action startLoadingAnimation;
   public final CameraFragment host;
   public final ImageProcessor processor;
   public final BiCallback handleResult;
   public final ActivityResultLauncher<Intent> resultLauncher;

   /**
    * Each call launches its own coroutine. Calls are not serialized, and any pending work is
    * cancelled when the host fragment is destroyed.
    */
   public final void cropRecognize(Bitmap bitmap) {
      Intrinsics.checkNotNullParameter(bitmap, "bitmap");
      CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(this.host), null, (scope, continuation) -> CropRecognizeKt.cropRecognize(this, bitmap, continuation), 3);
   }

   /**
    * Same as cropRecognize, but starts from a uri and uses the uri-based crop-recognize function.
    */
   public final void cropRecognizeUri(Uri uri) {
      Intrinsics.checkNotNullParameter(uri, "uri");
      CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(this.host), null, (scope, continuation) -> CropRecognizeUriKt.cropRecognize(this, uri, continuation), 3);
   }

   public ImageProcessManager(CameraFragment host, Action startLoadingAnimation, ResultCallback resultHandler, BiCallback handleResult) {
      this.host = host;
      this.startLoadingAnimation = startLoadingAnimation;
      this.resultHandler = resultHandler;
      this.handleResult = handleResult;
      // The processor and resultLauncher are created once per manager, from the host passed in.
      this.processor = new ImageProcessor(host.requireContext(), new IndexedFunction(25));
      // AndroidX allows registerForActivityResult only before the fragment moves past CREATED. The
      // manager must therefore be constructed early in the host's lifecycle, or this call throws
      // IllegalStateException.
      this.resultLauncher = host.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new IndexedCallback(9, this));
   }
}
