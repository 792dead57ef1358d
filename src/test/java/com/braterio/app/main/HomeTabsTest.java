/*
 * Tests of the channel tabs on HomeActivity: four tabs are shown, the first page loads four videos
 * from the test server with their title, time and counts, and tapping a tab switches the pager.
 * Tapping the already selected tab, or the toolbar while the first page is shown, scrolls that
 * page's list back to the top, as scrollThenTap checks. titles collects the tab title views
 * recursively, and page and vids read a page's fragment and its adapter data.
 */
package com.braterio.app.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braterio.app.AppTestBase;
import com.braterio.app.R;
import com.braterio.app.base.BaseFragment;
import com.braterio.app.bean.VideoData;
import com.braterio.app.utils.U;
import com.braterio.app.widget.viewpager_indicator.SimplePagerTitleView;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeTabsTest extends AppTestBase {

    @Test
    public void tabsShowChannelPagesAndTapsScrollToTop() {
        U.savePreferences("type1", "1245");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity a = home.get();
        List<TextView> tabs = new ArrayList<>();
        titles(a.findViewById(R.id.magic_indicator1), tabs);
        List<String> names = new ArrayList<>();
        tabs.forEach(t -> names.add(t.getText().toString()));
        assertEquals(Arrays.asList("Hot", "Music", "Games", "News"), names);

        waitFor(() -> vids(a, 0).size() == 4);
        assertEquals(Arrays.asList("1280", "1315", "1350", "1385"), vids(a, 0));
        RecyclerView hot = page(a, 0).mRecyclerView;
        View r0 = hot.findViewHolderForAdapterPosition(0).itemView;
        View r1 = hot.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Cooking pasta in five minutes", text(r1, R.id.tv_content));
        assertEquals("08:55", text(r1, R.id.tv_time));
        assertEquals("65", text(r1, R.id.tv_zan_count));
        assertEquals("2", text(r1, R.id.tv_comment_count));
        // Row 1 shows the download icon and row 0 does not, following the server's data for those
        // videos.
        assertEquals(View.VISIBLE, r1.findViewById(R.id.iv_down_hot).getVisibility());
        assertEquals(View.GONE, r0.findViewById(R.id.iv_down_hot).getVisibility());

        tabs.get(1).performClick();
        ViewPager pager = a.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        waitFor(() -> !vids(a, 1).isEmpty());
        RecyclerView music = page(a, 1).mRecyclerView;
        // The second page lays its list out as a two-column grid.
        assertEquals(2, ((GridLayoutManager) music.getLayoutManager()).getSpanCount());
        // Idling lets the grid lay out before its first child is read.
        idle();
        assertEquals("Acoustic guitar cover of a classic", text(music.getChildAt(0), R.id.tv_title));
        scrollThenTap(music, tabs.get(1));
        tabs.get(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        scrollThenTap(hot, a.findViewById(R.id.toolbar));

        // left before the "Videos Updated" banners fade out
        home.pause().stop().destroy();
        // Idles three seconds so delayed main-thread work posted before destroy runs inside this
        // test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static void scrollThenTap(RecyclerView list, View tap) {
        // Scrolling to the last item first ensures the tap has somewhere to scroll back from; the
        // first visible position must then be above 0.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
        assertEquals(true, list.getChildAdapterPosition(list.getChildAt(0)) > 0);
        tap.performClick();
        idle();
        assertEquals(0, list.getChildAdapterPosition(list.getChildAt(0)));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static BaseFragment page(HomeActivity a, int i) {
        ViewPager pager = a.findViewById(R.id.view_pager);
        // The page fragment comes from the pager adapter's getItem, and its mRecyclerView is taken
        // as the list on screen.
        return (BaseFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
    }

    private static List<String> vids(HomeActivity a, int i) {
        List<String> vids = new ArrayList<>();
        for (Object v : ((BaseQuickAdapter<?, ?>) page(a, i).mRecyclerView.getAdapter()).getData()) {
            vids.add(((VideoData) v).getVid());
        }
        return vids;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void titles(View v, List<TextView> out) {
        // A title view is collected without searching inside it, and the depth-first walk keeps
        // layout order, which gives tab order.
        if (v instanceof SimplePagerTitleView) {
            out.add((TextView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                titles(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
