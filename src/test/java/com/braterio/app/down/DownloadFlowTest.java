/*
 * Walks the download path from the home list. The first row's download button opens a dialog that
 * lists variants in groups and fills in sizes the server marks unknown. An OK with nothing chosen
 * is refused. Choosing a variant queues it and closes the dialog, and the badge on the download
 * button counts the running task. The badge clears once the task is done and the file is on disk.
 * The server throttle keeps the download slow enough for the badge to be seen.
 */
package com.braterio.app.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.braterio.app.AppTestBase;
import com.braterio.app.R;
import com.braterio.app.base.BaseFragment;
import com.braterio.app.download.DownloadActivity;
import com.braterio.app.main.HomeActivity;
import com.braterio.app.main.webfragment.FragmentDialog2;
import com.braterio.app.view.BadgeView;
import com.google.gson.JsonArray;
import com.lzy.okgo.db.DownloadManager;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class DownloadFlowTest extends AppTestBase {

    @Test
    public void downloadFromHotRowFillsSizesQueuesAndCountsOnBadge() {
        JsonArray variants = server.data().getAsJsonArray("videos").get(0).getAsJsonObject().getAsJsonArray("variants");
        // Two variants get size "unknown", and the dialog must still show real sizes for them,
        // 57.6 KB and 28.3 KB.
        variants.get(1).getAsJsonObject().addProperty("size", "unknown");
        variants.get(2).getAsJsonObject().addProperty("size", "unknown");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.view_pager);
        // The fragment on page 0 of the home pager, whose list loads from the server.
        RecyclerView rv = ((BaseFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0)).mRecyclerView;
        waitFor(() -> rv.getChildCount() > 0);
        rv.getChildAt(0).findViewById(R.id.ll_down_btn).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("basicDialog") != null);
        FragmentDialog2 dialog = (FragmentDialog2) home.getSupportFragmentManager().findFragmentByTag("basicDialog");
        waitFor(() -> dialog.getView() != null);
        ExpandableListView list = dialog.getView().findViewById(R.id.down_list);
        // Child positions count group rows too: 0 and 3 are the Video and Music headers, and 2 and
        // 4 are variants.
        waitFor(() -> text(list, 2, R.id.size).equals("57.6 KB") && text(list, 4, R.id.size).equals("28.3 KB"));
        assertEquals("Video MP4-360P Music", text(list, 0, R.id.tv_title) + " " + text(list, 2, R.id.video_clarity)
                + " " + text(list, 3, R.id.tv_title));
        View window = dialog.getDialog().getWindow().getDecorView();
        // Draws the dialog window once so its rows' drawing code runs.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));

        View ok = dialog.getView().findViewById(R.id.text_yes);
        ok.performClick();
        // With nothing selected, the dialog stays open and nothing is queued.
        assertEquals("Plaese select one to download", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());
        assertTrue(DownloadManager.getInstance().getAll().isEmpty());

        // The throttle keeps the download running while the badge is checked.
        server.setThrottle(500);
        list.getChildAt(2).performClick();
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Added to downloads", ShadowToast.getTextOfLatestToast());
        // The dialog is either already gone or still being removed.
        assertTrue(dialog.isRemoving() || !dialog.isAdded());
        BadgeView badge = (BadgeView) ((ViewGroup) home.findViewById(R.id.iv_downLoad_btn).getParent()).getChildAt(1);
        // Right after queuing, the badge is hidden; it shows 1 only after the main looper advances
        // 800 ms.
        assertEquals(View.GONE, badge.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        // Opening and destroying the download screen leaves the task running: afterwards the badge
        // still clears and the full file is written.
        ActivityController<DownloadActivity> left = Robolectric.buildActivity(DownloadActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        left.pause().stop().destroy();

        waitFor(() -> badge.getVisibility() == View.GONE);
        // The finished file is named after the video title with .mp4 and lies in
        // FBDownLoadManager.dic.
        assertEquals(59000, new File(FBDownLoadManager.dic, "Funny cat jumps into a box.mp4").length());
    }

    private static String text(ExpandableListView list, int child, int id) {
        // The child index counts visible rows, groups and children alike.
        return ((TextView) list.getChildAt(child).findViewById(id)).getText().toString();
    }
}
