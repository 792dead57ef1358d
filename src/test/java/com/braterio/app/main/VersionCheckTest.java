/*
 * Tests of the version check on HomeActivity against the test server. checkFromDrawer starts home,
 * checks the drawer label "V 1.0", taps it and waits for the progress dialog to close. A newer
 * server version opens the update alert both at start and from the drawer; an equal version code
 * only toasts on the manual check; a non-zero state code shows neither.
 */
package com.braterio.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.braterio.app.AppTestBase;
import com.braterio.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class VersionCheckTest extends AppTestBase {

    private static long updateDialogs() {
        // Counts every AlertDialog shown during the test, including ones already dismissed.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count();
    }

    private static HomeActivity checkFromDrawer() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView version = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0)
                .findViewById(R.id.tv_version_btn);
        assertEquals("V 1.0", version.getText().toString());
        version.performClick();
        assertTrue(home.progressDialog.isShowing());
        waitFor(() -> !home.progressDialog.isShowing());
        return home;
    }

    @Test
    public void newerVersionOpensUpdateDialogAtStartAndFromDrawer() {
        checkFromDrawer();
        // Two alerts: one from the check at start and one from the drawer tap.
        waitFor(() -> updateDialogs() == 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1.1.0\n1. Faster downloads\n2. Search history\n3. Bug fixes",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void equalVersionOnlyToastsOnManualCheck() {
        server.setVersionCode("1");
        HomeActivity home = checkFromDrawer();
        assertEquals(home.getString(R.string.latest_version), ShadowToast.getTextOfLatestToast());
        // A single toast means the check at start stayed silent for an equal version.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(0, updateDialogs());
    }

    @Test
    public void nonZeroStateCodeShowsNothing() {
        server.setVersionStateCode("1");
        checkFromDrawer();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, updateDialogs());
    }
}
