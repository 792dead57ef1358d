/*
 * Checks how the home feed pages through videos and which paging cursor it keeps in preferences
 * under tagMin1, tagMax1, vidIndexMax1, vidIndexMin1 and type1. Each test seeds those keys, builds
 * HomeActivity, and reads the adapter's vid strings in order. The expected vids step by 35: the
 * first load goes down from the stored minimum, and load more adds the ascending run above the old
 * top ahead of the older rows. The last two tests stop the test server to cover the cached list
 * and the empty failure view.
 */
package com.braterio.app.main.view;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braterio.app.AppTestBase;
import com.braterio.app.R;
import com.braterio.app.bean.VideoData;
import com.braterio.app.main.HomeActivity;
import com.braterio.app.utils.U;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PagingTest extends AppTestBase {

    @Test
    public void firstLoadGoesDownFromTagMinWhenTagMaxIsTheStoredTop() {
        // tagMax equals vidIndexMax, so the stored top is already the newest known; the first load
        // is then expected to go down from tagMin 1140, giving the four rows 1105 to 1000.
        U.savePreferences("tagMin1", "1140");
        U.savePreferences("tagMax1", "1350");
        U.savePreferences("vidIndexMax1", "1350");
        HotFragment f = hot();
        waitFor(() -> vids(f).equals(asList("1105", "1070", "1035", "1000")));
        assertEquals("1000", U.getPreferences("tagMin1", null));
        assertEquals("1350", U.getPreferences("tagMax1", null));
        // vidIndexMax is expected to move from 1350 to 1385, even though every listed row is 1105
        // or below.
        assertEquals("1385", U.getPreferences("vidIndexMax1", null));
        assertEquals("1000", U.getPreferences("vidIndexMin1", null));
    }

    @Test
    public void loadMoreAppendsAndMeetingBothEdgesResetsTheCursor() {
        U.savePreferences("tagMin1", "1140");
        U.savePreferences("tagMax1", "1245");
        HotFragment f = hot();
        waitFor(() -> vids(f).size() == 4);
        // With tagMax at 1245, below the newest vid, the first load already raises tagMax1 to
        // 1385.
        assertEquals("1385", U.getPreferences("tagMax1", null));
        f.mRecyclerView.scrollToPosition(3);
        waitFor(() -> vids(f).size() == 8);
        // The rows above the old top, 1280 up to 1385 in ascending order, come before the first
        // page's four rows.
        assertEquals(asList("1280", "1315", "1350", "1385", "1105", "1070", "1035", "1000"), vids(f));
        waitFor(() -> U.getPreferences("type1", null) != null);
        assertNull(U.getPreferences("tagMin1", null));
        assertNull(U.getPreferences("tagMax1", null));
        int start = Integer.parseInt(U.getPreferences("type1", null));
        // Once both edges are met, tagMin1 and tagMax1 are cleared and type1 holds a new start;
        // the value is not fixed, so only the range from 1035 inclusive to 1335 exclusive is
        // asserted.
        assertTrue(start >= 1035 && start < 1335);
    }

    @Test
    public void refreshShowsTheBannerAndTheNextStartShowsTheCacheWhenOffline() throws Exception {
        U.savePreferences("tagMin1", "1140");
        U.savePreferences("tagMax1", "1245");
        HotFragment f = hot();
        waitFor(() -> vids(f).size() == 4);
        // Runs three seconds of main-looper time so the banner text from the first load has been
        // cleared before the refresh.
        idle(3000);
        assertEquals("", f.tvRefreshSize.getText().toString());
        pull(f.mSwipeRefreshLayout);
        waitFor(() -> "4 Videos Updated".equals(f.tvRefreshSize.getText().toString()));
        // The refresh reports four videos but leaves the listed order unchanged.
        assertEquals(asList("1105", "1070", "1035", "1000"), vids(f));

        server.stop();
        // A second fragment built after server.stop() is expected to list the same four rows, kept
        // from the previous load, together with the failure banner.
        HotFragment g = hot();
        waitFor(() -> "Refresh failed".equals(g.tvRefreshSize.getText().toString()));
        assertEquals(asList("1105", "1070", "1035", "1000"), vids(g));
    }

    @Test
    public void failureWithNothingListedShowsTheEmptyView() {
        server.stop();
        HotFragment f = hot();
        waitFor(() -> "Refresh failed".equals(f.tvRefreshSize.getText().toString()));
        // Runs 100 ms more so the empty view is in place after the failure banner has shown.
        idle(100);
        TextView empty = f.mRecyclerView.findViewById(R.id.tv_empty);
        assertEquals("Failed to load. Pull down to try again.", empty.getText().toString());
    }

    private static HotFragment hot() {
        ViewPager pager = Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.view_pager);
        // Unlike the helper in InlinePlayTest, this returns without waiting for rows, since some
        // tests expect none.
        return (HotFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
    }

    private static List<String> vids(HotFragment f) {
        List<String> vids = new ArrayList<>();
        for (Object v : ((VideoAdapter) f.mRecyclerView.getAdapter()).getData()) {
            vids.add(((VideoData) v).getVid());
        }
        return vids;
    }

    /** Robolectric runs the spinner's animation but not View.onAnimationEnd, where the layout reports the pull. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // One down, two moves and one up, 20 ms apart and each 100 px lower, drag from y 20 to
            // y 320 so the layout sees a pull past its trigger.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 100, 20 + i * 100, 0));
        }
        idle(1000);
        // onAnimationEnd is not public on View, so it is reached by reflection with setAccessible.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Only ImageView children receive the call; other children are left alone.
            if (layout.getChildAt(i) instanceof ImageView) {
                end.invoke(layout.getChildAt(i));
            }
        }
    }

    private static void idle(long ms) {
        // Advances the paused main looper by the given virtual time and runs the posted and
        // delayed tasks that fall due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
