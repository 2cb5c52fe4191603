/*
 * Tests the update check against a local HTTP server from server.UpdateServer, which is set as the
 * JVM's HTTP proxy. Each test writes a version line to the file given to the server, clicks g_,
 * and polls until a snackbar appears or a dialog is showing.
 */
package com.fast.charge.pro.activity;

import static com.fast.charge.pro.Phone.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.widget.TextView;

import com.dr.battery.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;

import common.UpdateDialog;
import server.UpdateServer;

/** Job 11: check for update, against the update server's stand-in as the app's HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private Path versions;
    private HttpServer server;
    private MainActivity home;

    @Before
    public void start() throws Exception {
        // An empty temporary file, deleted by the rule after each test.
        versions = folder.newFile().toPath();
        // Port 0 lets the system choose a free port, read back through getAddress.
        server = UpdateServer.start(0, versions);
        // HttpURLConnection reads these properties for http URLs, so they must be set before the
        // activity starts.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        home = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void stop() {
        server.stop(0);
        // Cleared so that later tests in the same JVM connect directly.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Taps check for update and waits for the answer: a snackbar's text, or "" for a dialog. */
    private String checkForUpdate(String newest) throws Exception {
        Files.writeString(versions, newest);
        home.findViewById(R.id.g_).performClick();
        // Up to 500 rounds: at least 5 s of real sleep in all, and 16 ms of looper time per round,
        // so the main-thread result can run.
        for (int wait = 0; wait < 500; wait++) {
            TextView snackbar = home.findViewById(R.id.snackbar_text);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (snackbar != null) {
                return snackbar.getText().toString();
            } else if (dialog != null && dialog.isShowing()) {
                return "";
            }
            Thread.sleep(10);
            idle(16);
        }
        throw new AssertionError("no answer");
    }

    @Test
    public void newerVersionOpensTheUpdateDialog() throws Exception {
        // Version 3 must open the dialog; the empty string marks that outcome.
        assertEquals("", checkForUpdate("com.dr.battery=3"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog);
        dialog.findViewById(R.id.cancel_button).performClick();
        assertFalse(dialog.isShowing());
        // Cancel must close the dialog and start nothing.
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        assertEquals("", checkForUpdate("com.dr.battery=3"));
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.update_button).performClick();
        assertFalse(dialog.isShowing());
        // Update must close it and open the market details URI for com.dr.battery.
        assertEquals(Uri.parse("market://details?id=com.dr.battery"), shadowOf(home).getNextStartedActivity().getData());
    }

    @Test
    public void sameVersionIsUpToDate() throws Exception {
        // Version 2 must be reported with string hx.
        assertEquals(home.getString(R.string.hx), checkForUpdate("com.dr.battery=2"));
    }

    @Test
    public void unknownPackageIsAnError() throws Exception {
        // A line for another package must give the same error string er as a dead server.
        assertEquals(home.getString(R.string.er), checkForUpdate("other.app=9"));
    }

    @Test
    public void serverNotRunningIsAnError() throws Exception {
        // Stopped before the click, so the connection to the proxy port fails.
        server.stop(0);
        assertEquals(home.getString(R.string.er), checkForUpdate("com.dr.battery=3"));
    }
}
