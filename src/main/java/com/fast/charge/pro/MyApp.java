/*
 * Stores the application context for the static helpers as soon as the app starts, and offers a
 * static hook that turns an event into one log line.
 */
package com.fast.charge.pro;

import android.app.Application;

import common.AppContextHolder;
import common.LogUtil;

/**
 * The application. No analytics service can be had here, so logEvent only writes the event to
 * the log.
 */
public class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.init(this);
    }

    public static void logEvent(String event, String key, Long value) {
        // With a null key only "event " and the name are written; otherwise " key=value" is
        // appended, and a null value prints as null.
        LogUtil.i("event " + event + (key == null ? "" : " " + key + "=" + value));
    }
}
