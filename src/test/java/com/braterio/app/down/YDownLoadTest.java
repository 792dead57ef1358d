/*
 * Robolectric tests of the download button shown over the YouTube web page. watch opens the home
 * screen, switches to the "youtube" fragment from the drawer header, reports a visited URL to the
 * web view's client and taps the button beside the web view. A watch URL then opens a
 * "basicDialog" fragment listing formats, and that fragment survives activity recreation; a lookup
 * that fails shows a toast and no dialog. watch sets the controller and home fields that dialog()
 * and the tests read, so it has to run first.
 */
package com.braterio.app.down;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.braterio.app.AppTestBase;
import com.braterio.app.R;
import com.braterio.app.main.HomeActivity;
import com.lzy.okgo.db.CacheManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class YDownLoadTest extends AppTestBase {
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    /**
     * Returns the tapped button so a caller can check its visibility after later navigation.
     */
    private View watch(String url) {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0)
                .findViewById(R.id.tv_youtobe_btn).performClick();
        // Idling commits the fragment switch started by the drawer click, so the "youtube"
        // fragment and its view can be found on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = home.getSupportFragmentManager().findFragmentByTag("youtube").getView().findViewById(R.id.web_view);
        // Calling the client's doUpdateVisitedHistory directly stands in for navigating to the
        // URL, without loading any page.
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, url, false);
        // The button is taken as child 1 of the web view's parent, and it must already be visible
        // for a watch URL.
        View button = ((ViewGroup) web.getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        return button;
    }

    private DialogFragment dialog() {
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("basicDialog");
    }

    @Test
    public void watchPageOpensFormatsOfItsVideoAlsoAfterRotation() {
        watch("https://m.youtube.com/watch?v=aZ3kQ9xLm0c&t=5");
        waitFor(() -> dialog() != null && dialog().getView() != null);
        // recreate stands in for a rotation, and home is reassigned because dialog() reads the
        // field and the restored fragment belongs to the new activity.
        home = controller.recreate().get();
        waitFor(() -> dialog() != null && dialog().getView() != null);
        View v = dialog().getView();
        assertEquals("Sunset Timelapse over the Bay & Hills", ((TextView) v.findViewById(R.id.fooer)).getText().toString());
        assertEquals("3:35", ((TextView) v.findViewById(R.id.tv_time)).getText().toString());
        ExpandableListAdapter formats = ((ExpandableListView) v.findViewById(R.id.down_list)).getExpandableListAdapter();
        // Each number is the count of format rows under one group of the list.
        assertEquals(2, formats.getChildrenCount(0));
        assertEquals(1, formats.getChildrenCount(1));
    }

    @Test
    public void unknownOrUnreadableVideoOnlyToastsAndHomePageHidesButton() {
        // Seeds OkGo's cache for the real id with a status-0 answer, so that id fails too, while
        // "nope" has no such entry.
        CacheManager.put("http://video-api.example/hvideo/?a=aZ3kQ9xLm0c", "{\"status\":0,\"info\":{\"id\":\"aZ3kQ9xLm0c\"}}");
        View button = null;
        for (String id : new String[]{"nope", "aZ3kQ9xLm0c"}) {
            // Resetting makes the wait below match this round's toast and not the previous one.
            ShadowToast.reset();
            button = watch("https://m.youtube.com/watch?v=" + id);
            String failed = home.getString(R.string.getvideourl_f);
            waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
            // The last dialog shown during the lookup must be closed again, and no format dialog
            // may exist.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertNull(dialog());
        }
        // Child 0 of the button's parent is the web view, the same layout that watch relies on.
        WebView web = (WebView) ((ViewGroup) button.getParent()).getChildAt(0);
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, "https://m.youtube.com/", false);
        assertEquals(View.GONE, button.getVisibility());
    }
}
