package qr.barcode.scanner.image;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.lifecycle.LifecycleOwnerKt;

import app.camera.Action;
import app.camera.BiCallback;
import app.camera.CoroutineLauncher;
import app.camera.ImageProcessor;
import app.camera.IndexedCallback;
import app.camera.IndexedContract;
import app.camera.IndexedFunction;
import app.camera.Intrinsics;
import app.camera.ResultCallback;
import app.camera.ResultLauncher;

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
   public final ResultLauncher resultLauncher;

   /**
    * Work started here is cancelled if the host's lifecycle is destroyed first.
    */
   public final void cropRecognize(Bitmap bitmap) {
      Intrinsics.checkNotNullParameter(bitmap, "bitmap");
      CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(this.host), null, new ImageProcessManager$cropRecognize$1(this, bitmap, null), 3);
   }

   /**
    * Uri variant of cropRecognize, with the same lifecycle scope.
    */
   public final void cropRecognizeUri(Uri uri) {
      Intrinsics.checkNotNullParameter(uri, "uri");
      CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(this.host), null, new ImageProcessManager$cropRecognize$2(this, uri, null), 3);
   }

   public ImageProcessManager(CameraFragment host, Action recognizer, ResultCallback resultHandler, BiCallback cropLauncher) {
      this.host = host;
      this.recognizer = recognizer;
      this.resultHandler = resultHandler;
      this.cropLauncher = cropLauncher;
      // The executor and resultLauncher are created once per manager, from the host passed in.
      this.executor = new ImageProcessor(host.Q(), new IndexedFunction(25));
      IndexedContract contract = new IndexedContract(2);
      this.resultLauncher = (ResultLauncher) host.O(new IndexedCallback(9, this), contract);
   }
}
