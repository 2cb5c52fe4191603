/*
 * Robolectric tests of the home screen's drawer and buttons: each test gets a fresh MainActivity,
 * clicks a view by id, lets the looper run, and checks the next intent the activity started, taken
 * from its shadow's queue.
 */
package com.fast.charge.pro.activity;

import static com.fast.charge.pro.Phone.battery;
import static com.fast.charge.pro.Phone.idle;
import static com.fast.charge.pro.Phone.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.dr.battery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 6 to 10 and 12: the drawer and the home screen's buttons. */
@RunWith(RobolectricTestRunner.class)
public class HomeButtonsTest {
    /**
     * JUnit makes a new instance per test, so each test starts with a fresh activity and an empty
     * start queue.
     */
    private final MainActivity home = Robolectric.setupActivity(MainActivity.class);
    private final ShadowActivity screen = shadowOf(home);

    /**
     * Clicks, lets 32 ms of looper time pass, then pops the next started intent, or null when the
     * click started none.
     */
    private Intent click(int id) {
        home.findViewById(id).performClick();
        idle(20);
        return screen.getNextStartedActivity();
    }

    @Test
    public void menuButtonOpensAndClosesTheDrawerWhosePanelSwallowsTouches() {
        DrawerLayout drawer = home.findViewById(R.id.f6);
        click(R.id.f7);
        // The drawer slides open over time, so frames are pumped before isDrawerOpen is asked.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        click(R.id.f7);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));

        View panel = home.findViewById(R.id.g1);
        // A down event at x 1, one pixel above g1's bottom edge; true means some view in g1
        // consumed it rather than letting it through.
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, panel.getHeight() - 1, 0);
        assertTrue(panel.dispatchTouchEvent(touch));
    }

    /** Frames as the display draws them: each draw moves the sliding drawer on. */
    private static void settle(DrawerLayout drawer) {
        // 60 frames of 16 ms, about a second, which the assertions rely on to finish the slide.
        for (int frame = 0; frame < 60; frame++) {
            // Called by hand because it normally runs during drawing, which never happens here.
            drawer.computeScroll();
            idle(16);
        }
    }

    @Test
    public void optimizeOpensCleanWithThePluggedStateOfTheLastBroadcast() {
        Intent clean = click(R.id.f9);
        assertEquals(CleanActivity.class.getName(), clean.getComponent().getClassName());
        // The default of true makes the test fail unless the intent explicitly carries false.
        assertFalse(clean.getBooleanExtra("isPlugged", true));
        // Plugged 1 in a new sticky broadcast must show up at the next click.
        battery(40, 100, 1);
        assertTrue(click(R.id.f9).getBooleanExtra("isPlugged", false));
    }

    @Test
    public void menuAndPanelButtonsOpenTheirScreens() {
        // Parallel arrays: button i must open screen i.
        int[] buttons = {R.id.fy, R.id.fz, R.id.g0, R.id.g4, R.id.g6, R.id.ga};
        Class<?>[] screens = {BatteryInformationActivity.class, PowerSettingActivity.class,
                FastChargeModeActivity.class, AdvanceSettingActivity.class, FeedBackActivity.class, TermsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            Intent opened = click(buttons[i]);
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            // Starts each screen with the very intent sent, checking that it builds and does not
            // finish itself on start.
            Activity activity = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), opened).setup().get();
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void shareOffersTheAppAndItsStorePage() {
        Intent chooser = click(R.id.g5);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text is passed as the failure message, so a failure shows what was actually sent.
        assertTrue(text, text.contains(home.getString(R.string.as)));
        assertTrue(text, text.endsWith("https://play.google.com/store/apps/details?id=" + home.getPackageName()));
    }

    @Test
    public void rateOpensTheStoreAppOrElseTheWebStorePage() {
        // Makes startActivity throw when nothing resolves the intent, so the result depends on
        // which URIs are registered.
        shadowOf(home.getApplication()).checkActivities(true);
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=" + home.getPackageName());
        Uri store = Uri.parse("market://details?id=" + home.getPackageName());
        // Only the web URI resolves at first, so the click must start that one.
        handles(web);
        assertEquals(web, click(R.id.g7).getData());
        // Once the market URI also resolves, the click must prefer it.
        handles(store);
        assertEquals(store, click(R.id.g7).getData());
    }

    private void handles(Uri uri) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        // The scheme serves as the package name, giving each URI its own resolving activity.
        app.activityInfo.packageName = uri.getScheme();
        app.activityInfo.name = "Viewer";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, uri), app);
    }

    @Test
    public void giftIconShowsTheLoadedGiftAdInTheGivenColour() {
        // The load line must already exist from setup, before any click.
        assertTrue(logs("GiftAdManager").contains("load gift_ad"));
        click(R.id.f8);
        assertTrue(logs("GiftAdManager").contains("show gift_ad color #ffff7043 for 2000 ms"));
    }
}
