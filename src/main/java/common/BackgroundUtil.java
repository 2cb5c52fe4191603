/*
 * Builds a new top-to-bottom gradient drawable on every call, so callers may resize or change one
 * without touching another.
 */
package common;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * The home screen's backgrounds: the whole screen and its header.
 */
public class BackgroundUtil {

    public static Drawable getMainBackground() {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0xFF1565C0, 0xFF0D1B2A});
    }

    public static Drawable getHeaderBackground() {
        // The end colour repeats the start colour with zero alpha, so the header fades out over
        // what lies beneath it.
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0xFF1E88E5, 0x001E88E5});
    }
}
