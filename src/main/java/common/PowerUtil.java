/*
 * Tells whether a charger is attached by reading the last ACTION_BATTERY_CHANGED broadcast the
 * system keeps.
 */
package common;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class PowerUtil {

    /**
     * Reads the sticky battery broadcast: plugged when it names a charger.
     */
    public static boolean isPlugged() {
        // With a null receiver this only returns the sticky intent and subscribes to nothing.
        Intent battery = AppContextHolder.getContext().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // No broadcast yet, or EXTRA_PLUGGED 0, counts as unplugged.
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }
}
