/*
 * Stand-in for Google Play services analytics: reports an uncaught exception as an exception hit,
 * described by its parser, then hands it on to the handler it wraps.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler handler;
    private StandardExceptionParser exceptionParser;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler handler, Context context) {
        this.tracker = tracker;
        this.handler = handler;
        this.exceptionParser = new StandardExceptionParser(context, null);
    }

    public void setExceptionParser(StandardExceptionParser exceptionParser) {
        this.exceptionParser = exceptionParser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("type", "exception");
        hit.put("description", exceptionParser.getDescription(thread.getName(), throwable));
        hit.put("fatal", "true");
        tracker.send(hit);
        if (handler != null) {
            handler.uncaughtException(thread, throwable);
        }
    }
}
