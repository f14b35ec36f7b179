package qr.barcode.scanner.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.LifecycleOwnerKt;

import app.camera.Action;
import app.camera.BiCallback;
import app.camera.CoroutineLauncher;
import app.camera.ImageProcessor;
import app.camera.IndexedCallback;
import app.camera.IndexedContract;
import app.camera.IndexedFunction;

import kotlin.jvm.internal.Intrinsics;

import qr.barcode.scanner.camerax.CameraFragment;

/**
 * Launches crop-and-recognize work for the camera host. The results go to `cropLauncher`; all
 * coroutines run in the host's lifecycle scope.
 */
public final class ImageProcessManager {
   public final ResultCallback resultHandler;
   public final Action recognizer;
   public final CameraFragment host;
   public final ImageProcessor executor;
   public final BiCallback cropLauncher;
   public final ActivityResultLauncher<Intent> resultLauncher;

   /**
    * Work started here is cancelled if the host's lifecycle is destroyed first.
    */
   public final void cropRecognize(Bitmap bitmap) {
      Intrinsics.checkNotNullParameter(bitmap, "bitmap");
      CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(this.host), null, (scope, continuation) -> CropRecognizeKt.cropRecognize(this, bitmap, continuation), 3);
   }

   /**
    * Uri variant of cropRecognize, with the same lifecycle scope.
    */
   public final void cropRecognizeUri(Uri uri) {
      Intrinsics.checkNotNullParameter(uri, "uri");
      CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(this.host), null, (scope, continuation) -> CropRecognizeUriKt.cropRecognize(this, uri, continuation), 3);
   }

   public ImageProcessManager(CameraFragment host, Action recognizer, ResultCallback resultHandler, BiCallback cropLauncher) {
      this.host = host;
      this.recognizer = recognizer;
      this.resultHandler = resultHandler;
      this.cropLauncher = cropLauncher;
      // The executor and resultLauncher are created once per manager, from the host passed in.
      this.executor = new ImageProcessor(host.requireContext(), new IndexedFunction(25));
      IndexedContract contract = new IndexedContract(2);
      this.resultLauncher = host.registerForActivityResult(contract, new IndexedCallback(9, this));
   }
}
