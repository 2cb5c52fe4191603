/*
 * Drives the emulated phone for Robolectric tests: battery and usageAccess change the system's
 * state and then advance the main looper, so receivers and posted work have run before the caller
 * checks the screen. idle steps the clock in 16 ms slices, and logs collects logged messages by
 * tag.
 */
package com.fast.charge.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the phone does around the app, for the tests and StartApp. */
public class Phone {

    /** The sticky battery broadcast that the system sends when the battery changes. */
    public static void battery(int level, int scale, int plugged) {
        // Sticky, so receivers get it now and later registerReceiver(null, ...) reads, as in
        // PowerUtil, still see these values.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        idle(20);
    }

    /** Usage access granted or not, as the system's settings would set it. */
    public static void usageAccess(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        // Denied is MODE_IGNORED, which UsageAccessDialog.shouldShow treats as not granted.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
        idle(20);
    }

    /** Moves the clock a frame at a time, as the phone's display would. */
    public static void idle(long ms) {
        // Rounds up to whole 16 ms steps: idle(20) advances 32 ms, idle(250) 256 ms and idle(1000)
        // 1008 ms.
        for (long passed = 0; passed < ms; passed += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // Only messages under exactly that tag, in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
