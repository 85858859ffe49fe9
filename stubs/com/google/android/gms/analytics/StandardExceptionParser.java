/*
 * Stand-in for Google Play services analytics: describes a crash for its report.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {

    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    public String getDescription(String threadName, Throwable t) {
        // Gives only the exception class and thread, unlike Play services, which also names where
        // the exception was thrown.
        return t.getClass().getName() + " (@" + threadName + ")";
    }
}
