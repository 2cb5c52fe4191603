/*
 * Untitled dialog whose button opens the system usage access settings and closes itself;
 * shouldShow and usageMode read the app's current usage-stats mode, and UsagePermissionWatcher
 * shares usageMode.
 */
package common;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import com.dr.battery.R;

/**
 * Asks for usage access and opens the system's usage access settings.
 */
public class UsageAccessDialog extends Dialog {

    public UsageAccessDialog(final Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_usage_access);
        findViewById(R.id.usage_access_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The passed context starts the settings screen.
                context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                // Dismissed right after the launch, so the dialog is gone on return.
                dismiss();
            }
        });
    }

    /**
     * True while usage access is not granted.
     */
    public static boolean shouldShow() {
        // Any mode but MODE_ALLOWED, MODE_DEFAULT and MODE_IGNORED included, counts as not
        // granted.
        return usageMode(AppContextHolder.getContext()) != AppOpsManager.MODE_ALLOWED;
    }

    static int usageMode(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode rather than throwing when the check fails.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName());
    }
}
