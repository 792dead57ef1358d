/*
 * Tests SearchResultActivity, which is started with the keyword in the "title" extra and lists
 * matching videos from the test server in pages of ten. Each test opens the activity and waits
 * until the swipe layout stops refreshing. Rows are then brought into view through row, and
 * binding the last row makes the adapter ask for the next page. The tests cover opening details
 * and download variants, paging until a short page, failures that stop paging, and an empty first
 * page.
 */
package com.braterio.app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.braterio.app.AppTestBase;
import com.braterio.app.R;
import com.braterio.app.bean.VideoData;
import com.braterio.app.detail.DetailedActivity;
import com.braterio.app.main.webfragment.FragmentDialog2;
import com.braterio.app.search.db.RecordSQLiteOpenHelper;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SearchResultTest extends AppTestBase {

    private SearchResultActivity open(String keyword) {
        SearchResultActivity a = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent().putExtra("title", keyword)).setup().get();
        // The first page counts as loaded only once the refresh spinner has stopped.
        waitFor(() -> !a.mSwipeRefreshLayout.isRefreshing());
        return a;
    }

    private static View row(SearchResultActivity a, int position) {
        // Scrolling and then idling the looper makes the holder exist; scrolling to the last data
        // row is what brings in the next page.
        a.mRecyclerView.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Throws a NullPointerException if the row is still not laid out after the idle.
        return a.mRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<VideoData> data(SearchResultActivity a) {
        return ((SearchResultAdapter) a.mRecyclerView.getAdapter()).getData();
    }

    @Test
    public void resultsOpenTheVideoAndTheDownloadVariants() {
        SearchResultActivity a = open("a");
        assertEquals(10, data(a).size());
        VideoData first = data(a).get(0);
        for (VideoData v : data(a)) {
            // Every result contains the keyword, compared in lower case.
            assertTrue(v.getTitle().toLowerCase().contains("a"));
        }
        assertEquals(first.getTitle(), ((TextView) row(a, 0).findViewById(R.id.tv_title)).getText().toString());

        row(a, 0).findViewById(R.id.tv_download_btn).performClick();
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("basicDialog") != null);
        FragmentDialog2 dialog = (FragmentDialog2) a.getSupportFragmentManager().findFragmentByTag("basicDialog");
        waitFor(() -> dialog.getView() != null);
        ExpandableListAdapter variants = ((ExpandableListView) dialog.getView().findViewById(R.id.down_list)).getExpandableListAdapter();
        // The dialog's two groups hold three download variants between them; how they are split is
        // not checked.
        assertEquals(3, variants.getChildrenCount(0) + variants.getChildrenCount(1));
        assertEquals(first.getTitle(), ((TextView) dialog.getView().findViewById(R.id.fooer)).getText().toString());

        row(a, 0).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailedActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first.getVid(), ((VideoData) detail.getSerializableExtra("videoData")).getVid());
    }

    @Test
    public void loadMoreAppendsUntilAShortPageAndANewSearchReplaces() {
        SearchResultActivity a = open("a");
        // Pages of ten take the list to 20 and then 30; the fourth page brings only 2, giving 32,
        // and that short page ends paging.
        for (int size : new int[]{20, 30, 32}) {
            row(a, data(a).size() - 1);
            waitFor(() -> data(a).size() == size);
        }
        row(a, 31);
        assertEquals(4, a.page);
        // page stays at 4 after scrolling to the end, and the adapter counts one extra row after
        // the 32 videos.
        assertEquals(33, a.mRecyclerView.getAdapter().getItemCount());

        // A new search from this screen replaces the list, and its keyword is stored trimmed as
        // the only entry in the records table.
        SearchTest.search(a.etSearch, "  cat ");
        waitFor(() -> data(a).size() == 3);
        assertEquals(3, a.mRecyclerView.getAdapter().getItemCount());
        Cursor c = new RecordSQLiteOpenHelper(a).getReadableDatabase().rawQuery("select name from records", null);
        assertTrue(c.moveToFirst());
        assertEquals("cat", c.getString(0));
        assertEquals(1, c.getCount());
    }

    @Test
    public void failedPagesStopLoadingAndAreTold() {
        SearchResultActivity a = open("a");
        server.stop();
        // With the server stopped, the row after the first ten turns into the retry text, and page
        // stays at 1.
        waitFor(() -> "Load failed, tap to retry".equals(((TextView) row(a, 10)).getText().toString()));
        assertEquals(1, a.page);
        assertEquals(1, ShadowToast.shownToastCount());
        // A fresh activity whose first load fails shows one more toast.
        open("b");
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void emptyFirstPageShowsNoSearchData() {
        SearchResultActivity a = open("zzz");
        // An empty first page shows the empty view with no_search_data; a later search that has
        // results hides it again.
        assertEquals(View.VISIBLE, a.emptyView.getVisibility());
        assertEquals(a.getString(R.string.no_search_data), a.tvEmpty.getText().toString());
        SearchTest.search(a.etSearch, "cat");
        waitFor(() -> data(a).size() == 3);
        assertEquals(View.GONE, a.emptyView.getVisibility());
    }
}
