/*
 * On create, lets the layout extend under the status bar and tints that bar; subclasses inherit
 * this, and callers get the content frame through getContentLayout.
 */
package com.fast.charge.pro.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Base activity: colours the status bar and lets the content sit under it.
 */
public class ColorBarActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // LAYOUT_FULLSCREEN draws content under the status bar; LAYOUT_STABLE keeps the insets
        // fixed as the bars show or hide.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.parseColor("#331565C0"));
    }

    /**
     * The view that snackbars attach to.
     */
    public View getContentLayout() {
        // android.R.id.content is the frame that setContentView fills, so it exists even before a
        // layout is set.
        return findViewById(android.R.id.content);
    }
}
