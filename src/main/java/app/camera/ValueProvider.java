/*
 * Each provide call reads the AdDependencies fields at call time rather than capturing them at
 * construction; kinds 0 and 3 throw instead of returning null.
 */
package app.camera;

import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;
import com.google.android.gms.internal.ads.zzbfe;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

/**
 * Builds a value chosen by kind. Any kind not listed falls back to dependencies.fallbackValue.
 */
public final class ValueProvider implements ValueSupplier {
    public final int kind;
    public final AdDependencies dependencies;

    public ValueProvider(AdDependencies dependencies, int kind) {
        this.kind = kind;
        this.dependencies = dependencies;
    }

    @Override
    public final Object provide() {
        switch (kind) {
            case 0:
                WeakReference ref = dependencies.reference;
                // Throws NullPointerException when no reference is set, so kind 0 never yields
                // null.
                Intrinsics.checkNotNull(ref);
                return ref;
            case 1:
                return new zzbfe(dependencies.appContext);
            case 2:
                return new VersionedContext(dependencies.appContext, dependencies.versionInfo);
            case 3:
                AdUtilities utilities = AdServices.instance.utilities;
                VersionInfoParcel versionInfo = dependencies.versionInfo;
                // Resolves the name through the shared AdServices utilities using the app context
                // and versionInfo.a; a null result fails the check below.
                String packageName = utilities.resolveName(dependencies.appContext, versionInfo.a);
                Intrinsics.checkNotNull(packageName);
                return packageName;
            default:
                return dependencies.fallbackValue;
        }
    }
}
