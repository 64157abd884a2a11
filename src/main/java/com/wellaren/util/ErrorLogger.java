/*
 * Writes an exception's text and stack trace to the Android error log under the tag "wellaren".
 */
package com.wellaren.util;

import android.util.Log;

public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void log(Exception ex) {
        Log.e("wellaren", ex.toString(), ex);
    }
}
