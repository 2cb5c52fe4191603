/*
 * Thin wrapper over android.util.Log that writes under the tag battery unless the caller passes
 * its own tag.
 */
package common;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "battery";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(Throwable e) {
        // Passing the throwable logs its stack trace along with the message.
        Log.d(TAG, e.getMessage(), e);
    }
}
