/*
 * Tests of a row in the first home tab's HotFragment list. Liking needs sign-in and then toggles
 * the like on the test server; the comment button and the row open the detail screen for a result,
 * a like made there is applied to the row when that result comes back, and share sends the title
 * and page link through a chooser. openHome finds the fragment whose type is "1" and waits for its
 * data, and firstRow scrolls to the top so a holder for position 0 exists. The icon, colour and
 * count checks use DetailTest.assertLike.
 */
package com.braterio.app.main.view;

import static com.braterio.app.detail.DetailTest.assertLike;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.braterio.app.AppTestBase;
import com.braterio.app.R;
import com.braterio.app.bean.VideoData;
import com.braterio.app.detail.DetailTest;
import com.braterio.app.detail.DetailedActivity;
import com.braterio.app.main.HomeActivity;
import com.braterio.app.user.UserManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class HotRowTest extends AppTestBase {

    private HomeActivity home;
    private HotFragment hot;

    /** The first tab's list; its first row is vid 1000, "Funny cat jumps into a box", 90 likes. */
    private void openHome() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // Several HotFragments can be attached, so the one with type "1" is picked.
            if (f instanceof HotFragment && "1".equals(((HotFragment) f).type)) {
                hot = (HotFragment) f;
            }
        }
        waitFor(() -> !data().isEmpty());
    }

    private List<VideoData> data() {
        return ((VideoAdapter) hot.mRecyclerView.getAdapter()).getData();
    }

    private View firstRow() {
        // Scrolling and idling bind a holder for position 0; findViewHolderForAdapterPosition
        // would otherwise return null for an off-screen row.
        hot.mRecyclerView.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        return hot.mRecyclerView.findViewHolderForAdapterPosition(0).itemView;
    }

    private void likeFirstRow(int res, int color, String count) {
        View row = firstRow();
        row.findViewById(R.id.ll_zan).performClick();
        assertLike(row.findViewById(R.id.iv_zan), row.findViewById(R.id.tv_zan_count), res, color, count);
    }

    @Test
    public void rowLikeNeedsSignInThenTogglesOnTheServer() {
        openHome();
        firstRow().findViewById(R.id.ll_zan).performClick();
        DetailTest.signIn(home);
        // The tap made before signing in left the count at 90.
        assertEquals("90", data().get(0).getZanCount());
        JsonObject video = server.data().getAsJsonArray("videos").get(0).getAsJsonObject();
        likeFirstRow(R.mipmap.like_fill_light, R.color.color_ffc107, "91");
        // The server records the liker's id in "likedBy", and the second toggle empties it again.
        waitFor(() -> video.has("likedBy") && video.getAsJsonArray("likedBy").size() == 1);
        assertEquals("u1", video.getAsJsonArray("likedBy").get(0).getAsString());
        likeFirstRow(R.mipmap.like_light, R.color.color_75, "90");
        waitFor(() -> video.getAsJsonArray("likedBy").size() == 0);
    }

    @Test
    public void rowOpensDetailWhoseResult222ReplacesTheRowAndShareSendsThePage() {
        // A user is signed in up front, so likes made in the detail screen are allowed.
        FirebaseAuth.getInstance().setCurrentUser(new FirebaseUser("u1", "Ann", null));
        UserManager.getInstance().saveUser(FirebaseAuth.getInstance().getCurrentUser());
        openHome();
        firstRow().findViewById(R.id.ll_comment_btn).performClick();
        // The comment button opens the detail screen for a result with the tag "comment".
        assertEquals("comment", shadowOf(home).getNextStartedActivityForResult().intent.getStringExtra("tag"));

        firstRow().findViewById(R.id.itemView).performClick();
        ShadowActivity.IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("1000", ((VideoData) open.intent.getSerializableExtra("videoData")).getVid());
        DetailedActivity detail = Robolectric.buildActivity(DetailedActivity.class, open.intent).setup().get();
        waitFor(() -> detail.findViewById(R.id.ll_zan) != null);
        detail.findViewById(R.id.ll_zan).performClick();
        detail.findViewById(R.id.iv_back).performClick();
        // Robolectric does not deliver results by itself, so the detail screen's result code and
        // intent are handed to home, which updates the row to the liked state.
        shadowOf(home).receiveResult(open.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        View row = firstRow();
        assertLike(row.findViewById(R.id.iv_zan), row.findViewById(R.id.tv_zan_count),
                R.mipmap.like_fill_light, R.color.color_ffc107, "91");

        row.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text is the video's title, two spaces, then its share page link.
        assertEquals("Funny cat jumps into a box  http://m.share-host.example/share/1000.html",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
