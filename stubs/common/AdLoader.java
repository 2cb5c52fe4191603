/*
 * getInstance ignores its Context and returns one shared instance; load only logs placement and
 * size, which is 0x0 without setSize, and never calls the listener.
 */
package common;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad network's loader: no ad network can be had here, so it logs what it was
 * asked for and shows no ad.
 */
public class AdLoader {
    static final String TAG = "AdLoader";

    private static final AdLoader INSTANCE = new AdLoader();

    public static AdLoader getInstance(Context context) {
        return INSTANCE;
    }

    public void load(Context context, AdRequest request, Object listener) {
        Log.i(TAG, "load " + request.placement + " " + request.width + "x" + request.height);
    }

    public static class AdRequest {
        final String placement;
        final int width;
        final int height;

        AdRequest(Builder builder) {
            placement = builder.placement;
            width = builder.width;
            height = builder.height;
        }

        public static class Builder {
            private final String placement;
            private int width;
            private int height;

            public Builder(Context context, String placement) {
                this.placement = placement;
            }

            public Builder setSize(int width, int height) {
                this.width = width;
                this.height = height;
                return this;
            }

            public AdRequest build() {
                return new AdRequest(this);
            }
        }
    }
}
