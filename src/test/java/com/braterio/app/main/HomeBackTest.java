/*
 * Tests of the back key on HomeActivity. On the start screen back moves the task to the background
 * without finishing the activity, while on a web page fragment it goes back one page in the
 * WebView and keeps the task in front. back sends a key-down event and returns whether the
 * activity consumed it.
 */
package com.braterio.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.braterio.app.AppTestBase;
import com.braterio.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeBackTest extends AppTestBase {

    private HomeActivity a;

    private boolean back() {
        boolean consumed = a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> true);
        return consumed;
    }

    @Test
    public void backOnChannelsMovesAppToBackground() {
        a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(back());
        // The activity is only moved to the back, not finished.
        assertTrue(shadowOf(a).isTaskMovedToBack());
        assertFalse(a.isFinishing());
    }

    @Test
    public void backOnWebPageGoesBackInPage() {
        a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        a.findViewById(R.id.tv_twitter_btn).performClick();
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("twitter") != null);
        WebView web = a.getSupportFragmentManager().findFragmentByTag("twitter").getView().findViewById(R.id.web_view);
        String start = web.getUrl();
        // Two history entries give the WebView a page to return to, so a single back must call
        // goBack once and show the start URL again.
        shadowOf(web).pushEntryToHistory(start);
        shadowOf(web).pushEntryToHistory("https://twitter.com/x");
        assertTrue(back());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(start, web.getUrl());
        assertFalse(shadowOf(a).isTaskMovedToBack());
    }
}
