/*
 * Passes Kotlin's parameter null check and null-aware equality through to the Kotlin runtime under
 * shorter names; the class holds no state and cannot be instantiated.
 */
package app.camera;

import kotlin.jvm.internal.Intrinsics;

/**
 * Kotlin's own null and equality checks (kotlin.jvm.internal.Intrinsics) under the name the data
 * classes call them by.
 */
public final class Checks {
    private Checks() {
    }

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static void checkParameter(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }
}
