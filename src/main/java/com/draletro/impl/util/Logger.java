/*
 * Formats and writes log lines under the tag LppSDK. Each line is prefixed with a class label and
 * ends with the calling source location read from the current stack. Every write is skipped when
 * LibPaths.logEnabled is false.
 */
package com.draletro.impl.util;

import android.util.Log;

import java.util.Formatter;

public final class Logger {
    public static String buildLogMessage(String className, String message) {
        String callerLocation = "";
        try {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            // The frame is taken at a fixed depth of 4, so the reported location depends on how
            // many calls sit between the caller and here. A shorter stack throws and is caught,
            // leaving the location empty.
            StackTraceElement element = stackTraceElements[4];
            String location = element.getClassName();
            // Example: com.draletro.impl.util.LibPaths$1 is cut to LibPaths$1, then to LibPaths,
            // and with a line of 42 becomes (LibPaths.java:42).
            String[] classNames = location.split("\\.");
            if (classNames.length > 0) {
                location = classNames[classNames.length - 1];
            }
            if (location.contains("$")) {
                location = location.split("\\$")[0];
            }
            Formatter formatter = new Formatter();

            try {
                location = formatter.format("(%s.java:%d)", location, element.getLineNumber()).toString();
                callerLocation = location;
            } finally {
                // Closing in finally releases the Formatter even when formatting throws.
                formatter.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "[" + className + "] " + message + callerLocation;
    }

    public static void logException(String className, String message, Exception e) {
        if (LibPaths.logEnabled) {
            Log.e("LppSDK", buildLogMessage(className, message), e);
        }

    }

    public static void logDebug(String className, String message) {
        if (LibPaths.logEnabled) {
            Log.d("LppSDK", buildLogMessage(className, message));
        }

    }

    public static void logError(String className, String message) {
        if (LibPaths.logEnabled) {
            Log.e("LppSDK", buildLogMessage(className, message));
        }

    }
}
