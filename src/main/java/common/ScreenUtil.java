/*
 * Screen measurements taken from the application's resources, so AppContextHolder must be
 * initialised first.
 */
package common;

import android.content.res.Resources;

public class ScreenUtil {

    private static Resources resources() {
        return AppContextHolder.getContext().getResources();
    }

    public static int getScreenWidth() {
        return resources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight() {
        // Looks up the framework dimen by name; an id of 0 means the platform has none, giving a
        // height of 0.
        int id = resources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources().getDimensionPixelSize(id) : 0;
    }

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which becomes 28.
        return Math.round(dp * resources().getDisplayMetrics().density);
    }
}
