package app.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import androidx.compose.runtime.MutableState;

import com.blankj.utilcode.util.PermissionUtils;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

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
public final class CameraActionHandler implements Function1<Object, Object> {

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
                String targetLanguage = (String) pair.getSecond();
                RecognitionHandler recognitionHandler = fragment.recognitionHandler;
                if (recognitionHandler != null) {
                    ((RecognitionViewModel) recognitionHandler.viewModel.getValue()).extraParams.put("target_language", targetLanguage);
                    return unit;
                }
                Intrinsics.throwUninitializedPropertyAccessException("recognitionHandler");
                throw null;
            case 1:
                Bitmap bitmap = (Bitmap) value;
                Intrinsics.checkNotNullParameter(bitmap, "bitmap");
                fragment.resetFlashIcon();
                ScanOverlayState q02Var = fragment.getOverlayController();
                FragmentAction abVar
                        = new FragmentAction(8, fragment, bitmap);
                // abVar either runs at once or is handed to both listeners of the task built from
                // the bitmap.
                if (q02Var.featureCategorySelected) {
                    abVar.invoke();
                } else {
                    Task<List<ScanItem>> task = q02Var.processor.process(bitmap);
                    task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, codes -> q02Var.showCodes(codes, abVar));
                    task.addOnFailureListener(e -> abVar.invoke());
                }
                return unit;
            case 0:
                Intrinsics.checkNotNullParameter((View) value, "it");
                fragment.getGalleryPickerLauncher().launch(null);
                return unit;
            case 2:
                Pair[] pairArr = new Pair[1];
                Throwable th = (Throwable) value;
                Intrinsics.checkNotNullParameter(th, "exception");
                // d1 must be set by now, or checkNotNull throws before the error is recorded.
                // message may be null and is logged as such.
                FragmentCameraBinding pz1Var = fragment.binding;
                Intrinsics.checkNotNull(pz1Var);
                pz1Var.rootView.post(new DemoTipRunnable(fragment, 1));
                FirebaseCrashlytics.getInstance().recordException(th);
                String message = th.getMessage();
                pairArr[0] = new Pair("message", message);
                Analytics.logEvent("scan_takephoto_error", BundleUtils.bundleOf(pairArr));
                return unit;
            case 3:
                Intrinsics.checkNotNullParameter((View) value, "it");
                // Exit takes two steps. The first press only sets exitGuideShown; a press while it
                // is already true finishes the activity, if one is still attached.
                MutableState<Boolean> exitState = GuideState.exitGuideShown;
                if (((Boolean) exitState.getValue()).booleanValue()) {
                    Activity activity = fragment.getActivity();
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
                categoryPairs[0] = new Pair("category", CategoryData.getCurrent().getKey());
                Analytics.logEvent("anyscan_recognition_click", BundleUtils.bundleOf(categoryPairs));
                // Without camera permission, the click counts a request and asks for CAMERA. The
                // request object is also stored in the static a.i.
                if (!fragment.hasCameraPermission) {
                    Analytics.logEvent("anyscan_recognition_no_permission");
                    fragment.permissionRequestCount++;
                    String[] strArr = {"android.permission.CAMERA"};
                    PermissionUtils.permission(strArr).callback(new PermissionCallback(fragment, true)).request();
                } else {
                    CreditManager creditManager;
                    // The first offer pop replaces capture when Prefs.a() reaches the remote
                    // threshold, Prefs.p() is 0, the position is "capture" and the user is not
                    // VIP.
                    if (Prefs.getAnyTimes() >= RemoteConfig.getLong("conf_first_vip_pop_th") && Prefs.getVipDialogPopCount() == 0
                            && RemoteConfig.getString("first_vip_pop_pos").equals("capture") && !VipStatus.isVip()) {
                        String offerPos = VipActivity.specialOfferPos;
                        VipLauncher.open(fragment.requireActivity(), "first_anyscan_pop_capture", false);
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
                        if (!VipStatus.isVip() && Prefs.getCredits() <= 0) {
                            creditManager = fragment.creditManager;
                            if (creditManager == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("creditManager");
                                throw null;
                            }
                            creditManager.showCreditOffer();
                        } else {
                            fragment.captureImage(false);
                        }
                    }
                }
                return unit;
            case 5:
                // Ids 0 and 5 both run p1.a().
                Intrinsics.checkNotNullParameter((View) value, "it");
                fragment.getGalleryPickerLauncher().launch(null);
                return unit;
        }
    }
}
