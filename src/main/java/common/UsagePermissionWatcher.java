/*
 * Keeps one watcher per application context: startWatching registers it with AppOpsManager for
 * this package's usage-stats op, onOpChanged rereads the mode and calls the listener only when it
 * is MODE_ALLOWED, and stopWatching unregisters it. Revocations never reach the listener.
 */
package common;

import android.app.AppOpsManager;
import android.content.Context;

/**
 * Watches the app's usage access and tells the listener when it is granted.
 */
public class UsagePermissionWatcher implements AppOpsManager.OnOpChangedListener {

    public interface OnPermissionListener {
        void onPermissionChanged(int state);
    }

    private static UsagePermissionWatcher instance;

    private final Context context;
    private OnPermissionListener listener;

    private UsagePermissionWatcher(Context context) {
        // Holds the application context, so the long-lived singleton never keeps an activity
        // alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized UsagePermissionWatcher getInstance(Context context) {
        // A different application context yields a fresh watcher with no listener and no
        // registration.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new UsagePermissionWatcher(context);
        }
        return instance;
    }

    public void setListener(OnPermissionListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    public void startWatching() {
        // Registers this object; stopWatchingMode(this) removes the same registration.
        appOps().startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, context.getPackageName(),
                this);
    }

    public void stopWatching() {
        appOps().stopWatchingMode(this);
    }

    @Override
    public void onOpChanged(String op, String packageName) {
        // Rereads the mode because the callback only says that the op changed.
        int state = UsageAccessDialog.usageMode(context);
        // Reads the field once, so a clearListener between the check and the call cannot lead to a
        // null dereference.
        OnPermissionListener current = listener;
        if (state == AppOpsManager.MODE_ALLOWED && current != null) {
            current.onPermissionChanged(state);
        }
    }

    private AppOpsManager appOps() {
        return (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
    }
}
