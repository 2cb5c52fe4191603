/*
 * Prints a text report of the home screen under Robolectric with native graphics, so drawing
 * produces real pixels. It sets the battery and usage access through Phone and starts
 * MainActivity. It then prints either the fd panel or the charge panel, whichever is visible, and
 * replays each comma-separated tap, advancing frames and real time after each. After every tap it
 * reports the drawer, the latest dialog, any snackbar and the started intents. Last, it draws the
 * decor view into a PNG.
 */
package com.fast.charge.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.dr.battery.R;
import com.fast.charge.pro.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way the phone would, with Robolectric as the phone: a sticky battery
 * broadcast from -Dlevel, -Dscale and -Dplugged, usage access denied with -Dusage=denied, then
 * MainActivity as the launcher opens it. Prints the app's log and what the home screen shows.
 * -Dtap=f7,g_ taps those views (on the home screen or its dialog) in turn and prints what follows;
 * the word grant there grants usage access. Saves the home screen to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Sends ShadowLog output to stdout, so the app's log lines print in among the report
        // lines.
        ShadowLog.stream = System.out;
        // Integer.getInteger reads system properties; with none set the battery is 50 of 100,
        // unplugged.
        Phone.battery(Integer.getInteger("level", 50), Integer.getInteger("scale", 100),
                Integer.getInteger("plugged", 0));
        // Any value other than granted denies access, not only denied.
        Phone.usageAccess(System.getProperty("usage", "granted").equals("granted"));
        // setup runs create, start, postCreate, resume and visible, as a launcher start does.
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.idle(20);

        System.out.println("title:    " + text(home, R.id.fc));
        // A visible fd selects the discharge lines; otherwise the charge lines and stage are
        // printed.
        if (home.findViewById(R.id.fd).getVisibility() == View.VISIBLE) {
            System.out.println("percent:  " + text(home, R.id.ff));
            System.out.println("time:     " + text(home, R.id.fg) + " h " + text(home, R.id.fh) + " min");
            System.out.println("hint:     " + text(home, R.id.fe));
        } else {
            System.out.println("to full:  " + text(home, R.id.fk) + ":" + text(home, R.id.fl));
            // isShown also needs every parent visible; when neither fo nor fr is shown, the stage
            // prints as 99 to 100.
            System.out.println("stage:    " + (home.findViewById(R.id.fo).isShown() ? "below 80"
                    : home.findViewById(R.id.fr).isShown() ? "80 to 98" : "99 to 100"));
        }
        report(home);
        // An unset tap property splits into one empty name, which clicks nothing but still prints
        // a tap line and a report.
        for (String name : System.getProperty("tap", "").split(",")) {
            if (name.equals("grant")) {
                Phone.usageAccess(true);
            } else if (!name.isEmpty()) {
                // getIdentifier gives 0 for an unknown name; that matches no view, so the click
                // throws and ends the run.
                int id = home.getResources().getIdentifier(name, "id", home.getPackageName());
                // A showing dialog is searched first because its views are not in the activity's
                // tree.
                Dialog dialog = ShadowDialog.getLatestDialog();
                View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
                (view != null ? view : home.findViewById(id)).performClick();
            }
            System.out.println("tap:      " + name);
            // The display's frames, and time for an answer from the network.
            for (int frame = 0; frame < 60; frame++) {
                // In HomeButtonsTest f6 is the DrawerLayout; computeScroll, normally called while
                // drawing, moves its slide on one step.
                home.findViewById(R.id.f6).computeScroll();
                Phone.idle(16);
                // Real time for work on other threads, which idle does not give: 60 rounds are
                // about 0.6 s of sleep and 960 ms of emulated clock.
                Thread.sleep(10);
            }
            report(home);
        }

        View screen = home.getWindow().getDecorView();
        // Uses the laid-out size; a width or height of 0 would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Relative to the working directory, so target must exist or the stream cannot open.
        File file = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static void report(Activity home) {
        // A negative x on g1 means it sits past the left edge, reported as closed.
        System.out.println("drawer:   " + (home.findViewById(R.id.g1).getX() < 0 ? "closed" : "open"));
        // The latest dialog stays returned after dismissal, hence shown or closed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            System.out.println("dialog:   " + dialog.getClass().getSimpleName() + (dialog.isShowing() ? " shown" : " closed"));
        }
        // Found only while a snackbar is attached inside the activity's own tree.
        View snackbar = home.findViewById(R.id.snackbar_text);
        if (snackbar != null) {
            System.out.println("snackbar: " + ((TextView) snackbar).getText());
        }
        // getNextStartedActivity removes each intent it returns, so every started intent is
        // printed exactly once across reports.
        for (Intent opened; (opened = shadowOf(home).getNextStartedActivity()) != null; ) {
            // A chooser carries its target in EXTRA_INTENT, which is printed after the outer one.
            Intent inner = opened.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("opened:   " + opened.toUri(0) + (inner == null ? "" : " with " + inner.toUri(0)));
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
