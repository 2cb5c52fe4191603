/*
 * Robolectric tests of MainActivity's battery panels and animations. Each test builds the activity
 * with the choreographer paused, then drives it with sticky battery broadcasts, saved preferences
 * and lifecycle calls. It checks visibility, texts, drawables and view rotation. Drawables are
 * compared by the resource id they came from, and rotations change only when the test moves the
 * clock.
 */
package com.fast.charge.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.fast.charge.pro.Phone.battery;
import static com.fast.charge.pro.Phone.idle;
import static com.fast.charge.pro.Phone.logs;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dr.battery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.List;

import common.SettingsManager;

/** Jobs 1 to 5 and 14: start, the battery panels, the header spin and the battery receiver. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity home;

    @Before
    public void start() {
        // Frames come only as the test moves the clock, so animators can be seen turning.
        ShadowChoreographer.setPaused(true);
        // setup runs through resume, so the battery receiver and the header spin are already live
        // when each test begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        home = controller.get();
    }

    private void chargeMode(int mode) {
        // commit stores the mode before the next broadcast reads it; mode 0 is MODE_PRIVATE.
        app.getSharedPreferences(SettingsManager.PREFS, 0).edit().putInt(SettingsManager.CHARGE_MODE, mode).commit();
    }

    private void optimizedAgo(int minutes) {
        // The long factor avoids int overflow: 40000 minutes is 2.4 billion milliseconds, above
        // the int maximum.
        app.getSharedPreferences(SettingsManager.PREFS, 0).edit()
                .putLong(SettingsManager.LAST_OPTIMIZE_TIME, System.currentTimeMillis() - minutes * 60000L).commit();
    }

    private int image(int id) {
        // Compares the resource the drawable was created from, not its pixels.
        return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        // Checks only the view's own flag, unlike isShown, which also needs visible parents.
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private float angle(int id) {
        return home.findViewById(id).getRotation();
    }

    @Test
    public void startShowsHomeLogsAndPreloadsAds() {
        assertNotNull(home.findViewById(R.id.d6));
        // This is MyApp.logEvent's format for a null key.
        assertTrue(logs("battery").contains("event home_page_show"));
        int width = app.getResources().getDisplayMetrics().widthPixels;
        // Exactly these two lines in this order; the width comes from the same display metrics the
        // app reads.
        assertEquals(List.of("load home_entrance " + width + "x250", "load back_int 0x0"), logs("AdLoader"));
    }

    @Test
    public void dischargePanelShowsLevelHintAndTimeLeft() {
        battery(20, 100, 0);
        assertTrue(shown(R.id.fd));
        // While discharging, fi and all three stage views are hidden.
        assertTrue(!shown(R.id.fi) && !shown(R.id.fo) && !shown(R.id.fr) && !shown(R.id.fu));
        assertEquals(home.getString(R.string.f0), text(R.id.fc));
        assertEquals(R.drawable.k7, image(R.id.fa));
        assertEquals(R.drawable.ge, image(R.id.fb));
        assertEquals("20", text(R.id.ff));
        assertEquals(home.getString(R.string.ds), text(R.id.fe));
        // 20 points left at 6 minutes each is 120 minutes, shown as 2 and 0.
        assertEquals("2 0", text(R.id.fg) + " " + text(R.id.fh));

        // 3 of 5 is 60, so the level is scaled by EXTRA_SCALE rather than shown raw.
        battery(3, 5, 0);
        assertEquals("60", text(R.id.ff));
        battery(5, 100, 0);
        // 5 points give 30 minutes, shown as 00 and 30.
        assertEquals("00 30", text(R.id.fg) + " " + text(R.id.fh));
    }

    @Test
    public void dischargeIconFollowsLevelBands() {
        // Each pair is a level at a band edge and the drawable expected there: up to 25, 26 to 50,
        // 51 to 75, and above 75.
        int[][] bands = {{25, R.drawable.ge}, {26, R.drawable.gc}, {50, R.drawable.gc}, {51, R.drawable.gd},
                {75, R.drawable.gd}, {76, R.drawable.gb}};
        for (int[] band : bands) {
            battery(band[0], 100, 0);
            assertEquals("level " + band[0], band[1], image(R.id.fb));
        }
    }

    @Test
    public void dischargeHintFollowsLastOptimizeTime() {
        // An optimize 4 minutes ago must give dt, and 6 minutes ago ds, so the switch lies between
        // them.
        optimizedAgo(4);
        battery(50, 100, 0);
        assertEquals(home.getString(R.string.dt), text(R.id.fe));
        optimizedAgo(6);
        battery(50, 100, 0);
        assertEquals(home.getString(R.string.ds), text(R.id.fe));
    }

    @Test
    public void chargePanelShowsTimeToFullAndRunsOnlyTheStageSpinner() {
        battery(50, 100, 1);
        assertTrue(shown(R.id.fi) && !shown(R.id.fd));
        assertEquals("Fast Charger", text(R.id.fc));
        // 50 points to full at 1.5 minutes each is 75 minutes, shown as 01:15.
        assertEquals("01:15", text(R.id.fk) + ":" + text(R.id.fl));
        assertTrue(shown(R.id.fo) && !shown(R.id.fr) && !shown(R.id.fu));
        assertEquals(R.drawable.j8, image(R.id.fq));
        // 256 ms of frames must have turned fo away from 0.
        idle(250);
        assertNotEquals(0f, angle(R.id.fo), 0f);

        battery(80, 100, 1);
        assertTrue(!shown(R.id.fo) && shown(R.id.fr) && !shown(R.id.fu));
        assertEquals("00:30", text(R.id.fk) + ":" + text(R.id.fl));
        // Once fo is hidden, its angle must stay frozen while fr turns.
        float lowAngle = angle(R.id.fo);
        idle(250);
        assertEquals(lowAngle, angle(R.id.fo), 0f);
        assertNotEquals(0f, angle(R.id.fr), 0f);

        // 98 still shows fr; 99 switches to fu.
        battery(98, 100, 1);
        assertTrue(shown(R.id.fr));
        battery(99, 100, 1);
        assertTrue(!shown(R.id.fr) && shown(R.id.fu));
        // The 1.5 minutes for the last point come out as 00:01.
        assertEquals("00:01", text(R.id.fk) + ":" + text(R.id.fl));
        assertEquals(R.drawable.j_, image(R.id.ft));
        battery(20, 100, 1);
        // 80 points to full is 120 minutes, shown as 02:00.
        assertEquals("02:00", text(R.id.fk) + ":" + text(R.id.fl));
    }

    @Test
    public void chargeIconsFollowSavedChargeMode() {
        // Each row holds a saved mode, then the drawables expected on fb and fa; every row
        // rewrites the preference and sends a new broadcast.
        int[][] modes = {{2, R.drawable.jg, R.drawable.je}, {3, R.drawable.jj, R.drawable.jh},
                {5, R.drawable.jm, R.drawable.jk}, {4, R.drawable.hh, R.drawable.hi}};
        for (int[] mode : modes) {
            chargeMode(mode[0]);
            battery(60, 100, 1);
            assertEquals("mode " + mode[0], mode[1], image(R.id.fb));
            assertEquals("mode " + mode[0], mode[2], image(R.id.fa));
        }
    }

    @Test
    public void resumeShowsChargeModeChangedElsewhere() {
        battery(60, 100, 1);
        chargeMode(3);
        // Pause and resume must reread the mode without a new broadcast.
        controller.pause().resume();
        assertEquals(R.drawable.jj, image(R.id.fb));
        assertEquals(R.drawable.jh, image(R.id.fa));
    }

    @Test
    public void headerSpinsOnlyWhileResumed() {
        // 1008 ms of frames must turn f_ by 90 degrees, within 10.
        idle(1000);
        assertEquals(90f, angle(R.id.f_), 10f);
        controller.pause();
        float paused = angle(R.id.f_);
        idle(1000);
        // While paused, the angle must not move at all.
        assertEquals(paused, angle(R.id.f_), 0f);
        controller.resume();
        idle(1000);
        assertEquals(90f, angle(R.id.f_), 10f);
    }

    @Test
    public void batteryReceiverLivesFromCreateToDestroy() {
        // After stop the receiver is still registered, so 33 must arrive.
        controller.pause().stop();
        battery(33, 100, 0);
        assertEquals("33", text(R.id.ff));
        // After destroy, the 44 broadcast must not reach the view.
        controller.destroy();
        battery(44, 100, 0);
        assertEquals("33", text(R.id.ff));
    }

    @Test
    public void stageSpinnerEndsAtDestroy() {
        battery(50, 100, 1);
        idle(250);
        // After destroy, fo must stay at the angle where it ended.
        controller.pause().stop().destroy();
        float ended = angle(R.id.fo);
        idle(250);
        assertEquals(ended, angle(R.id.fo), 0f);
    }
}
