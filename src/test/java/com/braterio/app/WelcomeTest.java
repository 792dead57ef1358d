/*
 * Checks the three-page welcome guide. Each page must pair its image with its text, and the dot
 * row must highlight exactly the current page. On the last page the entry text replaces the dot
 * row. Tapping the entry text clears the first-run flag, opens home and finishes the guide. open
 * builds the activity, jumps to a page and drains the looper, and assertDots compares each dot's
 * drawable resource and the visibility of the dots and the text.
 */
package com.braterio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braterio.app.main.HomeActivity;
import com.braterio.app.utils.U;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WelcomeTest extends AppTestBase {

    private WelcomeActivity a;

    private ViewPager open(int page) {
        a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.viewpage);
        pager.setCurrentItem(page);
        // A condition that already holds runs the main looper once, which applies the page change.
        waitFor(() -> true);
        return pager;
    }

    private static int res(ImageView v) {
        // Identifies an image by the resource id its drawable was created from.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private void assertDots(int selected, int visibility) {
        ViewGroup dots = a.findViewById(R.id.indicator);
        assertEquals(3, dots.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(i == selected ? R.mipmap.welcom_icon_select : R.mipmap.welcome_icon_default,
                    res((ImageView) dots.getChildAt(i)));
        }
        assertEquals(visibility, dots.getVisibility());
        // The dots and the entry text are shown in turn: visible dots mean invisible text,
        // otherwise the text is visible.
        assertEquals(visibility == View.VISIBLE ? View.INVISIBLE : View.VISIBLE,
                a.findViewById(R.id.main_textview).getVisibility());
    }

    @Test
    public void guidePagesToEntryThatOpensHome() {
        ViewPager pager = open(2);
        Map<Integer, String> pages = new HashMap<>();
        // Pages are keyed by their image, so the check does not depend on the order of the pager's
        // children.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i);
            pages.put(res(p.findViewById(R.id.iv_icon)), ((TextView) p.findViewById(R.id.tv_content)).getText().toString());
        }
        assertEquals(a.getString(R.string.welcom_one), pages.get(R.mipmap.welcome_01));
        assertEquals(a.getString(R.string.welcom_two), pages.get(R.mipmap.welcome_02));
        assertEquals(a.getString(R.string.welcom_three), pages.get(R.mipmap.welcome_03));
        assertDots(2, View.GONE);
        a.findViewById(R.id.main_textview).performClick();
        assertFalse(U.getPreferences("FirstIn", true));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void exactlyTheCurrentDotIsHighlighted() {
        ViewPager pager = open(0);
        assertDots(0, View.VISIBLE);
        pager.setCurrentItem(1);
        assertDots(1, View.VISIBLE);
        pager.setCurrentItem(2);
        // Going forward and then back checks that the highlight moves back and no second dot stays
        // lit.
        pager.setCurrentItem(1);
        assertDots(1, View.VISIBLE);
        // From the middle page the pager holds all three page views.
        assertEquals(3, pager.getChildCount());
    }
}
