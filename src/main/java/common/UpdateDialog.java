/*
 * Untitled dialog built from dialog_update; the caller supplies both button actions and decides
 * whether each dismisses it.
 */
package common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.dr.battery.R;

/**
 * Tells that a newer version is out, with an Update and a Cancel button.
 */
public class UpdateDialog extends Dialog {

    public UpdateDialog(Context context) {
        super(context);
        // Must come before setContentView, since the platform rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update);
    }

    public void setOnUpdateClickListener(View.OnClickListener listener) {
        // Replaces any earlier listener; the dialog does not dismiss itself here.
        findViewById(R.id.update_button).setOnClickListener(listener);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        findViewById(R.id.cancel_button).setOnClickListener(listener);
    }
}
