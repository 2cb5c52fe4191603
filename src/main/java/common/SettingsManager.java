/*
 * Reads settings from the private preferences file named PREFS; the key names are public so
 * writers use the same entries, and each getter fetches the preferences anew through
 * AppContextHolder.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in SharedPreferences.
 */
public class SettingsManager {
    public static final String PREFS = "settings";
    public static final String CHARGE_MODE = "charge_mode";
    public static final String LAST_OPTIMIZE_TIME = "last_optimize_time";

    private static final SettingsManager INSTANCE = new SettingsManager();

    public static SettingsManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AppContextHolder.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public int getChargeMode() {
        // Mode 1 when nothing has been saved.
        return prefs().getInt(CHARGE_MODE, 1);
    }

    public long getLastOptimizeTime() {
        // 0 when never saved, earlier than any real optimize time.
        return prefs().getLong(LAST_OPTIMIZE_TIME, 0);
    }
}
