/*
 * Checks MainActivity's usage access flow under Robolectric: with access off, a UsageAccessDialog
 * shows at startup, its button dismisses it and opens the usage access settings screen, and the
 * first grant after that restarts MainActivity once; with access on, no dialog appears.
 */
package com.fast.charge.pro.activity;

import static com.fast.charge.pro.Phone.usageAccess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;

import com.dr.battery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import common.UsageAccessDialog;

/** Job 13: the usage access dialog and the permission watcher. */
@RunWith(RobolectricTestRunner.class)
public class UsageAccessTest {
    @Test
    public void withoutAccessTheDialogAsksAndTheGrantReopensHome() {
        // The flag is set before setupActivity because the dialog is expected as soon as setup
        // returns.
        usageAccess(false);
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UsageAccessDialog && dialog.isShowing());
        dialog.findViewById(R.id.usage_access_button).performClick();
        assertFalse(dialog.isShowing());
        // getNextStartedActivity removes the intent it returns, so the next call sees only later
        // starts.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        usageAccess(true);
        Intent reopened = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), reopened.getComponent().getClassName());
        // A bit mask is used, so other flags set alongside CLEAR_TOP still pass.
        assertTrue((reopened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // The watcher has stopped, so a later grant opens nothing.
        usageAccess(false);
        usageAccess(true);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void withAccessNoDialogShows() {
        usageAccess(true);
        Robolectric.setupActivity(MainActivity.class);
        // This is null only because Robolectric resets dialog state between tests and this test
        // creates none.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
