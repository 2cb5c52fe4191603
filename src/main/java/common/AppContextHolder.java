/*
 * Keeps the application context in a static field; getContext returns null until init has run.
 */
package common;

import android.content.Context;

public class AppContextHolder {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
