package app.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.Pair;

import qr.barcode.scanner.activity.VipActivity;
import qr.barcode.scanner.anyscan.guide.GuideState;
import qr.barcode.scanner.camerax.CameraFragment;
import qr.barcode.scanner.camerax.anyscan.CreditManager;
import qr.barcode.scanner.camerax.anyscan.RecognitionHandler;
import qr.barcode.scanner.camerax.anyscan.RecognitionViewModel;
import qr.barcode.scanner.data.category.CategoryData;

/**
 * Each handler is bound to one fragment and one actionId, and invoke() interprets value according
 * to that id.
 */
public final class CameraActionHandler implements c12 {

    public final int actionId;

    public final CameraFragment cameraDelegate;

    public CameraActionHandler(CameraFragment fragment, int i) {
        actionId = i;
        this.cameraDelegate = fragment;
    }

    @Override
    public final Object invoke(Object value) {
        CameraFragment fragment = cameraDelegate;
        int i = actionId;
        Unit unit = Unit.INSTANCE;
        switch (i) {
            // For any id not listed, value is a Pair whose second component is the target
            // language, stored in the recognition view model's extraParams. Throws if
            // recognitionHandler is not yet set.
            default:
                Pair pair = (Pair) value;
                Intrinsics.checkNotNullParameter(pair, "<destruct>");
                String targetLanguage = (String) pair.b();
                RecognitionHandler recognitionHandler = fragment.recognitionHandler;
                if (recognitionHandler != null) {
                    ((RecognitionViewModel) recognitionHandler.c.getValue()).extraParams.put("target_language", targetLanguage);
                    return unit;
                }
                Intrinsics.throwUninitializedPropertyAccessException("recognitionHandler");
                throw null;
            case 1:
                Bitmap bitmap = (Bitmap) value;
                Intrinsics.checkNotNullParameter(bitmap, "bitmap");
                fragment.a0();
                q02 q02Var = fragment.b0();
                ab abVar
                        = new ab(8, fragment, bitmap);
                // abVar either runs at once or is handed to both listeners of the task built from
                // the bitmap.
                if (q02Var.b) {
                    abVar.a();
                } else {
                    kea task = q02Var.e.a(bitmap);
                    task.g(z85.a, new o02(0, new tf(9, q02Var, abVar)));
                    task.d(new r81(1, abVar));
                }
                return unit;
            case 0:
                Intrinsics.checkNotNullParameter((View) value, "it");
                fragment.p1.a();
                return unit;
            case 2:
                Pair[] pairArr = new Pair[1];
                Throwable th = (Throwable) value;
                Intrinsics.checkNotNullParameter(th, "exception");
                // d1 must be set by now, or checkNotNull throws before the error is recorded.
                // message may be null and is logged as such.
                pz1 pz1Var = fragment.d1;
                Intrinsics.checkNotNull(pz1Var);
                pz1Var.a.post(new l90(fragment, 1));
                FirebaseCrashlytics.getInstance().recordException(th);
                String message = th.getMessage();
                pairArr[0] = new Pair("message", message);
                Analytics.logEvent("scan_takephoto_error", BundleUtils.bundleOf(pairArr));
                return unit;
            case 3:
                Intrinsics.checkNotNullParameter((View) value, "it");
                // Exit takes two steps. The first press only sets exitGuideShown; a press while it
                // is already true finishes the activity, if one is still attached.
                tx4 exitState = (tx4) GuideState.exitGuideShown;
                if (((Boolean) exitState.getValue()).booleanValue()) {
                    Activity activity = fragment.i();
                    if (activity != null) {
                        activity.finishAfterTransition();
                    }
                } else {
                    exitState.setValue(Boolean.TRUE);
                }
                return unit;
            case 4:
                Intrinsics.checkNotNullParameter((View) value, "it");
                Pair[] categoryPairs = new Pair[1];
                categoryPairs[0] = new Pair("category", CategoryData.d.b);
                Analytics.logEvent("anyscan_recognition_click", BundleUtils.bundleOf(categoryPairs));
                // Without camera permission, the click counts a request and asks for CAMERA. The
                // request object is also stored in the static a.i.
                if (!fragment.hasCameraPermission) {
                    Analytics.logEvent("anyscan_recognition_no_permission");
                    fragment.permissionRequestCount++;
                    String[] strArr = {"android.permission.CAMERA"};
                    com.blankj.utilcode.util.a aVar = new com.blankj.utilcode.util.a();
                    aVar.a = strArr;
                    com.blankj.utilcode.util.a.i = aVar;
                    aVar.c = new gea(fragment, true);
                    aVar.c();
                } else {
                    CreditManager creditManager;
                    // The first offer pop replaces capture when Prefs.a() reaches the remote
                    // threshold, Prefs.p() is 0, the position is "capture" and the user is not
                    // VIP.
                    if (Prefs.a() >= RemoteConfig.getNumber("conf_first_vip_pop_th") && Prefs.p() == 0
                            && RemoteConfig.getString("first_vip_pop_pos").equals("capture") && !VipStatus.isVip()) {
                        String offerPos = VipActivity.specialOfferPos;
                        e65.c(fragment.P(), "first_anyscan_pop_capture", false);
                    } else {
                        // creditManager must be set even on the VIP path, since it is checked
                        // first.
                        CreditManager creditManager2 = fragment.creditManager;
                        if (creditManager2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("creditManager");
                            throw null;
                        }
                        // Non-VIP users with Prefs.l() at zero or below go to creditManager.a()
                        // instead of capturing.
                        if (!VipStatus.isVip() && Prefs.l() <= 0) {
                            creditManager = fragment.creditManager;
                            if (creditManager == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("creditManager");
                                throw null;
                            }
                            creditManager.a();
                        } else {
                            fragment.captureImage(false);
                        }
                    }
                }
                return unit;
            case 5:
                // Ids 0 and 5 both run p1.a().
                Intrinsics.checkNotNullParameter((View) value, "it");
                fragment.p1.a();
                return unit;
        }
    }
}
