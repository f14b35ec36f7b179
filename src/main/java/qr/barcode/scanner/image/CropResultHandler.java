package qr.barcode.scanner.image;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.lifecycle.LifecycleOwnerKt;

import app.camera.CoroutineLauncher;
import kotlin.jvm.internal.Intrinsics;
import app.camera.ScanItem;
import kotlin.Unit;

import java.util.Iterator;
import java.util.List;

/**
 * Success callback of a recognition pass. Any item with non-empty text forwards the whole list to
 * handleResult with TRUE. Otherwise, including for an empty list, cropAndRecognize runs on the
 * same bitmap and uri.
 */
public final class CropResultHandler implements ResultCallback {
   public final ImageProcessManager manager;
   public final Uri uri;
   public final Bitmap bitmap;

   @Override
   public final Object invoke(Object result) {
      List list = (List)result;
      Intrinsics.checkNotNull(list);
      if (!list.isEmpty()) {
         Iterator iterator = list.iterator();

         // Hand the results over as soon as one of them carries text.
         while(iterator.hasNext()) {
            ScanItem item = (ScanItem)iterator.next();
            // `item.result` must not be null for any item that is reached.
            String text = item.result.getText();
            if (text != null && text.length() != 0) {
               this.manager.handleResult.invoke(list, Boolean.TRUE);
               return Unit.INSTANCE;
            }
         }
      }

      CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(this.manager.host), null, (scope, continuation) -> CropAndRecognizeKt.cropAndRecognize(this.manager, this.bitmap, this.uri, continuation), 3);
      return Unit.INSTANCE;
   }

   public CropResultHandler(ImageProcessManager manager, Bitmap bitmap, Uri uri) {
      this.manager = manager;
      this.bitmap = bitmap;
      this.uri = uri;
   }
}
