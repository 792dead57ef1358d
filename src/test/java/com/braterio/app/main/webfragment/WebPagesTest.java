/*
 * Covers the web pages in HomeActivity's navigation drawer. Each header entry shows a tagged
 * fragment holding a WebView and colours the chosen entry. The FJ object registered as the
 * FBDownloader JavaScript interface turns a found video into a dialog that offers play or
 * download. Tests drive the UI through tap and read each WebView through Robolectric's
 * ShadowWebView, which records loaded URLs, clients and interfaces instead of rendering. The home
 * field is set by open and read by every helper, so open must run first.
 */
package com.braterio.app.main.webfragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.braterio.app.AppTestBase;
import com.braterio.app.R;
import com.braterio.app.bean.YuVid;
import com.braterio.app.detail.PlayerActivity;
import com.braterio.app.down.FBDownLoadManager;
import com.braterio.app.js.FJ;
import com.braterio.app.main.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class WebPagesTest extends AppTestBase {
    /**
     * Set by open(); tap, frag and view all read it.
     */
    private HomeActivity home;

    private TextView tap(int id) {
        TextView entry = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id);
        entry.performClick();
        // Idles the main looper so the fragment change made by the click has run before the test
        // looks up the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return entry;
    }

    private Fragment frag(String tag) {
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private WebView view(String tag) {
        // Assumes the fragment exists and has a view; a tag that was never shown throws a
        // NullPointerException here.
        return frag(tag).getView().findViewById(R.id.web_view);
    }

    private ShadowWebView web(String tag) {
        return shadowOf(view(tag));
    }

    private void open() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Setup counts as done only once HomeActivity has shown a dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
    }

    private void answer(FJ fj, String video, String img, int button) {
        // Calls processVideo directly, as the page script would; the test expects the resulting
        // dialog's negative button to play the video and its positive button to download it.
        fj.processVideo(video, "f1", img);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawerShowsPagesAndBridgePlaysAndDownloads() {
        open();
        // The highlight colour; comparing each entry's text colour against it tells which entry is
        // selected.
        int on = home.getResources().getColor(R.color.color_ffc107);
        TextView tw = tap(R.id.tv_twitter_btn);
        assertEquals(View.VISIBLE, home.findViewById(R.id.web_frag).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ll_content2).getVisibility());
        Fragment twf = frag("twitter");
        assertTrue(twf instanceof TwFragment && twf.isVisible());
        assertEquals(on, tw.getCurrentTextColor());
        ShadowWebView sw = web("twitter");
        assertEquals("https://mobile.twitter.com/", sw.getLastLoadedUrl());
        // Calls onPageFinished by hand, and the client is expected to react by loading a
        // javascript: URL that calls FBDownloader.processImg.
        sw.getWebViewClient().onPageFinished(view("twitter"), "u");
        assertTrue(sw.getLastLoadedUrl().startsWith("javascript:"));
        assertTrue(sw.getLastLoadedUrl().contains("FBDownloader.processImg"));

        TextView yt = tap(R.id.tv_youtobe_btn);
        assertTrue(frag("youtube") instanceof YtbFragment && frag("youtube").isVisible() && twf.isHidden());
        assertEquals("https://m.youtube.com/", web("youtube").getLastLoadedUrl());
        assertEquals(on, yt.getCurrentTextColor());
        assertNotEquals(on, tw.getCurrentTextColor());
        // Tapping twitter again reuses the same fragment and does not reload it, since the last
        // loaded URL is unchanged.
        tap(R.id.tv_twitter_btn);
        assertSame(twf, frag("twitter"));
        assertEquals("https://mobile.twitter.com/", sw.getLastLoadedUrl());

        FJ fj = (FJ) sw.getJavascriptInterface("FBDownloader");
        String video = server.url() + "/files/aZ3kQ9xLm0c/hd.mp4?t=t1";
        answer(fj, video, "url%28%22http%3A%2F%2Fx%2Fp.jpg%22%29", DialogInterface.BUTTON_NEGATIVE);
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertArrayEquals(new String[]{video, "http://x/p.jpg", "f1"}, play.getStringArrayExtra("imgurl"));
        // Slows the test server so the download is still running when the downloading list and the
        // badge are checked.
        server.setThrottle(50);
        answer(fj, video, "http%3A%2F%2Fx%2Fq.jpg", DialogInterface.BUTTON_POSITIVE);
        assertEquals(video, FBDownLoadManager.getDownLoading().get(0).progress.url);
        assertEquals("http://x/q.jpg", ((YuVid) FBDownLoadManager.getDownLoading().get(0).progress.extra1).iconUrl);
        // The badge is the second child of the download button's parent and shows "1" for the one
        // download in progress.
        View badge = ((ViewGroup) home.findViewById(R.id.iv_downLoad_btn).getParent()).getChildAt(1);
        assertEquals("1", ((TextView) badge).getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        TextView fb = tap(R.id.tv_facebook_btn);
        assertTrue(frag("facebook").isVisible() && twf.isHidden());
        assertEquals(on, fb.getCurrentTextColor());
        assertNotEquals(on, tw.getCurrentTextColor());
        sw = web("facebook");
        // Makes the shadow report a history, so the back key goes back within the page instead of
        // leaving the activity.
        sw.setCanGoBack(true);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, sw.getGoBackInvocations());
        tap(R.id.tv_home_btn);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_content2).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.web_frag).getVisibility());
        waitFor(() -> FBDownLoadManager.getDownLoadFinish().size() == 1);
        // getDownloadTask is called after the download has finished, and downloadVideoNum is
        // expected to be 1 afterwards.
        FBDownLoadManager.getDownloadTask();
        assertEquals(1, FBDownLoadManager.downloadVideoNum);
    }

    @Test
    public void customViewHidesToolbarUntilLeft() {
        open();
        tap(R.id.tv_youtobe_btn);
        WebChromeClient chrome = web("youtube").getWebChromeClient();
        View full = new View(home);
        boolean[] hidden = {false};
        // Calls onShowCustomView directly; the callback flag records whether onHideCustomView
        // later calls it back.
        chrome.onShowCustomView(full, () -> hidden[0] = true);
        assertEquals(View.GONE, home.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.vg).getVisibility());
        assertNotNull(full.getParent());
        chrome.onHideCustomView();
        assertTrue(hidden[0]);
        // Leaving full screen detaches the custom view and shows the toolbar and the vg container
        // again.
        assertNull(full.getParent());
        assertEquals(View.VISIBLE, home.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.vg).getVisibility());
    }
}
