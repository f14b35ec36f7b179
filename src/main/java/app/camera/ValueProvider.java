package app.camera;

import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;
import com.google.android.gms.internal.ads.zzbfe;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

/**
 * Builds a value chosen by kind. Any kind not listed falls back to context.fallbackValue.
 */
public final class ValueProvider implements ValueSupplier {
    public final int kind;
    public final AdDependencies context;

    public ValueProvider(AdDependencies context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object provide() {
        switch (kind) {
            // Kinds 1 and 2 build a new object on every call, while kind 0 returns the shared
            // reference.
            case 0:
                WeakReference ref = context.reference;
                // A null weak reference fails here instead of reaching the caller.
                Intrinsics.checkNotNull(ref);
                return ref;
            case 1:
                return new zzbfe(context.appContext);
            case 2:
                return new VersionedContext(context.appContext, context.versionInfo);
            case 3:
                AdUtilities utilities = AdServices.instance.utilities;
                VersionInfoParcel versionInfo = context.versionInfo;
                String packageName = utilities.resolveName(context.appContext, versionInfo.a);
                // A null resolved name fails here instead of being returned.
                Intrinsics.checkNotNull(packageName);
                return packageName;
            default:
                return context.fallbackValue;
        }
    }
}
