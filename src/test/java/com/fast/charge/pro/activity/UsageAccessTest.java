package com.fast.charge.pro.activity;

import static com.fast.charge.pro.Phone.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import com.dr.battery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import common.UsageAccessDialog;

/** Job 13: the usage access dialog and the permission watcher. */
@RunWith(RobolectricTestRunner.class)
public class UsageAccessTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void usageAccess(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
        idle(20);
    }

    @Test
    public void withoutAccessTheDialogAsksAndTheGrantReopensHome() {
        usageAccess(AppOpsManager.MODE_IGNORED);
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UsageAccessDialog && dialog.isShowing());
        dialog.findViewById(R.id.usage_access_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        usageAccess(AppOpsManager.MODE_ALLOWED);
        Intent reopened = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), reopened.getComponent().getClassName());
        assertTrue((reopened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // The watcher has stopped, so a later grant opens nothing.
        usageAccess(AppOpsManager.MODE_IGNORED);
        usageAccess(AppOpsManager.MODE_ALLOWED);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void withAccessNoDialogShows() {
        usageAccess(AppOpsManager.MODE_ALLOWED);
        Robolectric.setupActivity(MainActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
