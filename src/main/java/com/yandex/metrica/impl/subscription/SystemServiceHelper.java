/*
 * Shields system-service calls: getSystemService looks up a service by name, casts it unchecked to
 * the fetcher's input type and runs the fetcher. A missing service or any Throwable becomes a
 * logged warning and a null result, so callers handle only null. isApiLevelAtLeast compares the
 * running SDK level.
 */
package com.yandex.metrica.impl.subscription;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import kotlin.jvm.functions.Function1;

public final class SystemServiceHelper {

    private SystemServiceHelper() {
    }

    /**
     * Hands the named system service to the fetcher and returns its answer, or null when the
     * service is missing or the call throws.
     */
    @SuppressWarnings("unchecked")
    public static <S, R> R getSystemService(Function1<S, R> fetcher, Context context, String serviceName, String whatFor, String serviceClassName) {
        try {
            // The cast is unchecked, so a wrong S shows up as a ClassCastException inside the
            // fetcher, which the catch below also turns into null.
            S service = (S) context.getSystemService(serviceName);

            if (service != null) {
                return fetcher.invoke(service);
            }

            Log.w("SystemServiceHelper", serviceClassName + " is missing, so no " + whatFor);
        } catch (Throwable e) {
            // Catching Throwable means that even Errors end here, and a caller cannot tell a
            // failure from a missing service.
            Log.w("SystemServiceHelper", serviceClassName + " failed while " + whatFor, e);
        }

        return null;
    }

    public static boolean isApiLevelAtLeast(int level) {
        // Example: on API 29, isApiLevelAtLeast(29) is true and isApiLevelAtLeast(30) is false.
        return Build.VERSION.SDK_INT >= level;
    }
}
