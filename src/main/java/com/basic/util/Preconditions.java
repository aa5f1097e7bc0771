/*
 * Helpers that throw at once on bad arguments; requireNonNull returns its argument unchanged, so
 * it can be used inline.
 */
package com.basic.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Preconditions {

    public static void checkArgument(boolean expression,@NonNull String errorMessage) {
        if (expression) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    @NonNull
    public static <T> T requireNonNull(@Nullable T reference) {
        // Uses a generic message; pass a specific one through the two-argument form.
        return requireNonNull(reference,"Argument must not be null");
    }

    @NonNull
    public static <T> T requireNonNull(@Nullable T reference,@NonNull String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }

}
