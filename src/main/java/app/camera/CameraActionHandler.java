/*
 * Dispatches one of several camera-screen actions on a CameraFragment, picked by the actionId
 * fixed at construction, with an argument whose type depends on that id. View clicks open the
 * gallery picker, handle the two-step exit guide, or start a recognition capture after checks on
 * camera permission, a first offer pop and credits. A captured Bitmap is scanned for codes before
 * recognition runs. A Throwable from taking the photo is reported, and a Pair carries a target
 * language into the recognition view model. Each branch returns Unit.INSTANCE or throws.
 */
package app.camera;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import androidx.compose.runtime.MutableState;
import androidx.core.os.BundleKt;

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
import qr.barcode.scanner.data.category.CategoryData;

/**
 * Each instance serves one action, so the caller must pass the argument type its id expects, or
 * the cast in invoke throws ClassCastException.
 */
public final class CameraActionHandler implements Function1<Object, Object> {

    /**
     * Ids 0 to 5 have their own cases, and any other value falls to the default branch, which
     * stores the target language.
     */
    public final int actionId;

    public final CameraFragment fragment;

    public CameraActionHandler(CameraFragment fragment, int actionId) {
        this.actionId = actionId;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object value) {
        switch (actionId) {
            default:
                // The default branch expects a Pair and reads only its second element as the
                // language, and ignores the first.
                Pair pair = (Pair) value;
                Intrinsics.checkNotNullParameter(pair, "<destruct>");
                String targetLanguage = (String) pair.getSecond();
                RecognitionHandler recognitionHandler = fragment.recognitionHandler;
                // recognitionHandler is a late-initialized property, so if it is unset the
                // language is not stored and UninitializedPropertyAccessException is thrown
                // instead.
                if (recognitionHandler != null) {
                    recognitionHandler.viewModel.getValue().extraParams.put("target_language", targetLanguage);
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("recognitionHandler");
                throw null;
            case 1:
                Bitmap bitmap = (Bitmap) value;
                Intrinsics.checkNotNullParameter(bitmap, "bitmap");
                // The flash icon is reset before either path, so it is reset even when recognition
                // waits for the scan task.
                fragment.resetFlashIcon();
                ScanOverlayState overlay = fragment.getOverlayController();
                FragmentAction recognizeBitmap
                        = new FragmentAction(8, fragment, bitmap);
                // recognizeBitmap either runs at once or is handed to both listeners of the task
                // built from the bitmap.
                if (overlay.featureCategorySelected) {
                    recognizeBitmap.invoke();
                } else {
                    // With no feature category selected, the processor first scans the bitmap for
                    // codes, and on success showCodes gets the found items and the recognition
                    // action on the main thread.
                    Task<List<ScanItem>> task = overlay.processor.process(bitmap);
                    task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, codes -> overlay.showCodes(codes, recognizeBitmap));
                    // A failed scan skips showCodes and goes straight to recognition, so a scan
                    // error does not block it.
                    task.addOnFailureListener(e -> recognizeBitmap.invoke());
                }
                return Unit.INSTANCE;
            case 0:
                // The clicked View is only checked for null, and launch is given null as its
                // input.
                Intrinsics.checkNotNullParameter((View) value, "it");
                fragment.getGalleryPickerLauncher().launch(null);
                return Unit.INSTANCE;
            case 2:
                Throwable exception = (Throwable) value;
                Intrinsics.checkNotNullParameter(exception, "exception");
                // binding must be set by now, or checkNotNull throws before the error is recorded.
                // message may be null and is logged as such.
                FragmentCameraBinding binding = fragment.binding;
                Intrinsics.checkNotNull(binding);
                // View.post queues the tip runnable on the UI thread, so it runs after this
                // handler returns, not inline.
                binding.rootView.post(new DemoTipRunnable(fragment, 1));
                FirebaseCrashlytics.getInstance().recordException(exception);
                String message = exception.getMessage();
                Analytics.logEvent("scan_takephoto_error", BundleKt.bundleOf(new Pair("message", message)));
                return Unit.INSTANCE;
            case 3:
                Intrinsics.checkNotNullParameter((View) value, "it");
                MutableState<Boolean> exitState = GuideState.exitGuideShown;
                // Two-step exit: the first press only sets exitGuideShown to true, and a press
                // while it is already true finishes the activity with its transition. A detached
                // fragment has no activity, and then nothing happens.
                if (exitState.getValue()) {
                    Activity activity = fragment.getActivity();
                    if (activity != null) {
                        activity.finishAfterTransition();
                    }
                } else {
                    exitState.setValue(Boolean.TRUE);
                }
                return Unit.INSTANCE;
            case 4:
                Intrinsics.checkNotNullParameter((View) value, "it");
                // The click event is logged before the permission and credit checks, so every
                // press is counted, refused ones too.
                Analytics.logEvent("anyscan_recognition_click", BundleKt.bundleOf(new Pair("category", CategoryData.getCurrent().getKey())));
                // Without camera permission, the click counts a request and asks for CAMERA.
                if (!fragment.hasCameraPermission) {
                    Analytics.logEvent("anyscan_recognition_no_permission");
                    // The count goes up on each click made without permission, before the
                    // request's result is known.
                    fragment.permissionRequestCount++;
                    PermissionUtils.permission(Manifest.permission.CAMERA).callback(new PermissionCallback(fragment, true)).request();
                } else {
                    CreditManager creditManager;
                    // The first offer pop replaces capture when Prefs.getAnyTimes() reaches the
                    // remote threshold, Prefs.getVipDialogPopCount() is 0, the position is
                    // "capture" and the user is not VIP.
                    if (Prefs.getAnyTimes() >= RemoteConfig.getLong("conf_first_vip_pop_th") && Prefs.getVipDialogPopCount() == 0
                            && RemoteConfig.getString("first_vip_pop_pos").equals("capture") && !VipStatus.isVip()) {
                        String offerPos = VipActivity.specialOfferPos;
                        // For example, with 3 uses, a threshold of 3, no earlier pop, position
                        // "capture" and a non-VIP user, the offer screen opens and no capture runs
                        // on this click.
                        VipLauncher.open(fragment.requireActivity(), "first_anyscan_pop_capture", false);
                    } else {
                        // creditManager must be initialized for this branch even for VIP users,
                        // because it is checked before the credit test.
                        CreditManager creditManager2 = fragment.creditManager;
                        if (creditManager2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("creditManager");
                            throw null;
                        }
                        // Non-VIP users with Prefs.getCredits() at zero or below go to
                        // creditManager.showCreditOffer() instead of capturing.
                        if (!VipStatus.isVip() && Prefs.getCredits() <= 0) {
                            creditManager = fragment.creditManager;
                            if (creditManager == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("creditManager");
                                throw null;
                            }
                            creditManager.showCreditOffer();
                        } else {
                            // For example, a non-VIP user with 1 credit, or any VIP user, captures
                            // with false.
                            fragment.captureImage(false);
                        }
                    }
                }
                return Unit.INSTANCE;
            case 5:
                // Ids 0 and 5 both open the gallery picker.
                Intrinsics.checkNotNullParameter((View) value, "it");
                fragment.getGalleryPickerLauncher().launch(null);
                return Unit.INSTANCE;
        }
    }
}
