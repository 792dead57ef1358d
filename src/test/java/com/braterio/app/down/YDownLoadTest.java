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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class YDownLoadTest extends AppTestBase {
    private HomeActivity home;

    private View watch(String url) {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0)
                .findViewById(R.id.tv_youtobe_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = home.getSupportFragmentManager().findFragmentByTag("youtube").getView().findViewById(R.id.web_view);
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, url, false);
        View button = ((ViewGroup) web.getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        return button;
    }

    private DialogFragment dialog() {
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("basicDialog");
    }

    @Test
    public void watchPageOpensFormatsOfItsVideo() {
        watch("https://m.youtube.com/watch?v=aZ3kQ9xLm0c&t=5");
        waitFor(() -> dialog() != null && dialog().getView() != null);
        View v = dialog().getView();
        assertEquals("Sunset Timelapse over the Bay & Hills", ((TextView) v.findViewById(R.id.fooer)).getText().toString());
        assertEquals("3:35", ((TextView) v.findViewById(R.id.tv_time)).getText().toString());
        ExpandableListAdapter formats = ((ExpandableListView) v.findViewById(R.id.down_list)).getExpandableListAdapter();
        assertEquals(2, formats.getChildrenCount(0));
        assertEquals(1, formats.getChildrenCount(1));
    }

    @Test
    public void unknownVideoOpensNothingAndHomePageHidesButton() {
        View button = watch("https://m.youtube.com/watch?v=nope");
        String failed = home.getString(R.string.getvideourl_f);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(dialog());
        WebView web = (WebView) ((ViewGroup) button.getParent()).getChildAt(0);
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, "https://m.youtube.com/", false);
        assertEquals(View.GONE, button.getVisibility());
    }
}
