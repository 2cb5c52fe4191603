package com.fast.charge.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dr.battery.R;
import com.fast.charge.pro.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way the phone would, with Robolectric as the phone: a sticky battery
 * broadcast from -Dlevel, -Dscale and -Dplugged, then MainActivity as the launcher opens it.
 * Prints what the home screen shows and saves it to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, Integer.getInteger("level", 50))
                .putExtra(BatteryManager.EXTRA_SCALE, Integer.getInteger("scale", 100))
                .putExtra(BatteryManager.EXTRA_PLUGGED, Integer.getInteger("plugged", 0));
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("title:    " + text(home, R.id.fc));
        if (home.findViewById(R.id.fd).getVisibility() == View.VISIBLE) {
            System.out.println("percent:  " + text(home, R.id.ff));
            System.out.println("time:     " + text(home, R.id.fg) + " h " + text(home, R.id.fh) + " min");
            System.out.println("hint:     " + text(home, R.id.fe));
        } else {
            System.out.println("to full:  " + text(home, R.id.fk) + ":" + text(home, R.id.fl));
            System.out.println("stage:    " + (home.findViewById(R.id.fo).isShown() ? "below 80"
                    : home.findViewById(R.id.fr).isShown() ? "80 to 98" : "99 to 100"));
        }

        View screen = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
