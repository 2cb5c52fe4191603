/*
 * Returns one shared instance whose load and show only log their arguments.
 */
package common;

import android.util.Log;

/**
 * Stand-in for the ad network's gift ads: no ad network can be had here, so it logs what it was
 * asked for and shows no ad.
 */
public class GiftAdManager {
    static final String TAG = "GiftAdManager";

    private static final GiftAdManager INSTANCE = new GiftAdManager();

    public static GiftAdManager getInstance() {
        return INSTANCE;
    }

    public void load(String placement) {
        Log.i(TAG, "load " + placement);
    }

    public void show(String placement, int color, long duration) {
        Log.i(TAG, "show " + placement + " color #" + Integer.toHexString(color) + " for " + duration + " ms");
    }
}
