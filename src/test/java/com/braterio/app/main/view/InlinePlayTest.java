/*
 * Drives the first page of the home pager under Robolectric and checks inline video playback
 * against the player singleton held by VideoPlayerManager. Each test builds HomeActivity and waits
 * for rows to bind. It then taps a row and polls until the singleton player exists and is playing.
 * The first test covers replay and the release of a row that scrolls away, and the second covers
 * the mobile-data prompt, which is accepted once.
 */
package com.braterio.app.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import chuangyuan.ycj.videolibrary.video.ManualPlayer;
import chuangyuan.ycj.videolibrary.video.VideoPlayerManager;

import com.braterio.app.AppTestBase;
import com.braterio.app.R;
import com.braterio.app.main.HomeActivity;
import com.braterio.app.user.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class InlinePlayTest extends AppTestBase {

    @Test
    public void tappingThePlayerPlaysTheRowAndScrollingAwayDropsIt() {
        HotFragment f = hot();
        row(f, 0).playerView.performClick();
        // Playback starts asynchronously, so this polls; player() is null until a row has
        // registered a player with the manager.
        waitFor(() -> player() != null && player().isPlaying());
        assertSame(row(f, 0).userPlayer, player());
        // The expected URI starts with the test server's base URL, so it matches only when the row
        // resolved its video from that server.
        assertEquals(server.url() + "/files/1000/hd.mp4?t=t1", player().getPlayUri());
        assertEquals(View.GONE, row(f, 0).tvTime.getVisibility());
        player().playEnd();
        // After playEnd, the replay button on the same row must restart the same player without a
        // new tap on the row.
        row(f, 0).playerView.findViewById(R.id.replay_btn_imageView).performClick();
        assertTrue(player().isPlaying());
        f.mRecyclerView.scrollToPosition(3);
        // A bound holder at position 3 shows the scroll has taken effect; by then row 0's item is
        // expected to have its video URL cleared.
        waitFor(() -> row(f, 3) != null);
        assertNull(((VideoAdapter) f.mRecyclerView.getAdapter()).getData().get(0).getVideoUrl());
    }

    @Test
    public void onMobileDataThePromptAsksUntilAcceptedOnce() {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        HotFragment f = hot();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        row(f, 0).ivFirstPlayBtn.performClick();
        // Some dialog is already up once the page loads, so this waits for the mobile-data message
        // itself; no player may exist before the prompt is accepted.
        waitFor(() -> "No Wi-Fi. Play the video on mobile data?".equals(message()));
        assertNull(player());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> player() != null && player().isPlaying());
        // Accepting sets the static UserManager.isMobileDataNoDialog flag, which stays set for the
        // rest of the process.
        assertTrue(UserManager.isMobileDataNoDialog);
        assertTrue(player().getPlayUri().contains("/files/1000/"));

        row(f, 1).playerView.performClick();
        waitFor(() -> player().getPlayUri().contains("/files/1035/"));
        // The latest dialog is still the accepted prompt, so playing the second row opened no new
        // one.
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    private static HotFragment hot() {
        ViewPager pager = Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.view_pager);
        HotFragment f = (HotFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        // Waiting for position 1 makes sure at least two rows are laid out before a test taps
        // them.
        waitFor(() -> row(f, 1) != null);
        return f;
    }

    private static VideoAdapter.VideoHolder row(HotFragment f, int position) {
        // Returns null while the position is not laid out, which is why callers wrap it in
        // waitFor.
        return (VideoAdapter.VideoHolder) f.mRecyclerView.findViewHolderForAdapterPosition(position);
    }

    private static ManualPlayer player() {
        return VideoPlayerManager.getInstance().getVideoPlayer();
    }

    private static String message() {
        TextView text = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // Returns null when the latest dialog has no standard message view, so waitFor keeps
        // polling instead of throwing.
        return text == null ? null : text.getText().toString();
    }
}
