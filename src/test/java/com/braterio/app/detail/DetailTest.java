/*
 * Drives DetailedActivity against the stub server. It covers playback of the handed-in video, the
 * header with its popular list, paged comments, likes on the video and on comments, sign-in
 * prompts, sharing, the result returned on back, and behavior after the server stops. open fetches
 * the newest type-1 video through the stub's API, builds the activity with it, and waits until
 * comments, the popular list and playback are all in place. Private fields are read by reflection.
 * signIn answers the activity's sign-in request by setting a Firebase user and returning
 * RESULT_OK.
 */
package com.braterio.app.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import chuangyuan.ycj.videolibrary.video.ExoUserPlayer;
import chuangyuan.ycj.videolibrary.video.VideoPlayerManager;

import com.braterio.app.AppTestBase;
import com.braterio.app.R;
import com.braterio.app.bean.CommentData;
import com.braterio.app.bean.VideoData;
import com.braterio.app.user.UserManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DetailTest extends AppTestBase {

    /**
     * Kept so a test can drive the activity's later lifecycle; each open call replaces it.
     */
    private static ActivityController<DetailedActivity> controller;

    static JsonObject api(String query) throws Exception {
        Request request = new Request.Builder().url(server.url() + "/api.php/Index/" + query).build();
        // A blocking call on the test thread, whose body is parsed as one JSON object.
        return new JsonParser().parse(new OkHttpClient().newCall(request).execute().body().string()).getAsJsonObject();
    }

    private static String playUrl(String vid) throws Exception {
        return api("getVideoInfo/?vid=" + vid).getAsJsonObject("data").get("videoUrl").getAsString();
    }

    /** The newest type-1 video, as the list hands it on: vid 1385, 81 likes, 22 comments. */
    private static DetailedActivity open() throws Exception {
        // Asks for one type-1 video counted from index 9999 in direction 1, which yields the
        // newest.
        JsonElement v = api("getHomeNewData/?type=1&pageSize=1&vidIndex=9999&direction=1").getAsJsonArray("data").get(0);
        controller = Robolectric.buildActivity(DetailedActivity.class,
                new Intent().putExtra("videoData", new Gson().fromJson(v, VideoData.class))).setup();
        DetailedActivity a = controller.get();
        // The three conditions load separately, so waiting on only one could leave the others
        // unset.
        waitFor(() -> comments(a).size() > 0 && header(a).lvListView.getAdapter() != null && player(a).isPlaying());
        return a;
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) {
        try {
            // getDeclaredField looks only at the runtime class itself, so a field declared in a
            // superclass is not found and the test fails.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static HeaderView header(DetailedActivity a) {
        return field(a, "headerView");
    }

    private static ExoUserPlayer player(DetailedActivity a) {
        return field(a, "exoPlayerManager");
    }

    private static List<CommentData> comments(DetailedActivity a) {
        return ((CommentAdapter) a.mRecyclerView.getAdapter()).getData();
    }

    private static void scrollTo(DetailedActivity a, int position) {
        a.mRecyclerView.scrollToPosition(position);
        // Runs the posted layout so that a view holder exists for the new position.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View firstComment(DetailedActivity a) {
        scrollTo(a, 1);
        // Position 0 is the header, so comments start at 1.
        return a.mRecyclerView.findViewHolderForAdapterPosition(1).itemView;
    }

    public static void signIn(Activity a) {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // The request must be the sign-in one: code 123 with the sign-in action.
        assertEquals(123, r.requestCode);
        assertEquals("com.firebase.ui.auth.SIGN_IN", r.intent.getAction());
        FirebaseAuth.getInstance().setCurrentUser(new FirebaseUser("u1", "Ann", null));
        // With the user set, RESULT_OK lets the activity go on. The wait then sees the user stored
        // on the server.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
        waitFor(() -> server.data().getAsJsonObject("users").has("u1"));
    }

    public static void assertLike(ImageView icon, TextView count, int res, int color, String text) {
        assertEquals(res, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(icon.getResources().getColor(color), count.getCurrentTextColor());
        assertEquals(text, count.getText().toString());
    }

    @Test
    public void playsPagesCommentsAndPlaysTheFirstPopularNext() throws Exception {
        DetailedActivity a = open();
        ExoUserPlayer player = player(a);
        assertEquals(playUrl("1385"), player.getPlayUri());
        HeaderView h = header(a);
        assertEquals("Dog surfing the big waves", h.tvContent.getText().toString());
        assertEquals(6, h.lvListView.getAdapter().getCount());
        // Tapping the first popular row opens another detail screen carrying that video, vid 1350.
        h.lvListView.getChildAt(0).performClick();
        Intent popular = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailedActivity.class.getName(), popular.getComponent().getClassName());
        assertEquals("1350", ((VideoData) popular.getSerializableExtra("videoData")).getVid());

        // Comments come newest first: cid 22 heads the 22 comments.
        assertEquals("22", comments(a).get(0).getCid());
        // Pages hold 10 comments, so scrolling past the last row loads 10 more and then the last
        // 2, giving 20 and then 22.
        for (int size : new int[]{20, 22}) {
            scrollTo(a, comments(a).size() + 1);
            waitFor(() -> comments(a).size() == size);
        }
        scrollTo(a, 23);
        // With all 22 loaded, page stays 3 and the adapter holds 24 rows: the header, 22 comments
        // and one more row.
        assertEquals(3, a.page);
        assertEquals(24, a.mRecyclerView.getAdapter().getItemCount());

        scrollTo(a, 0);
        // With the switch on, the end of playback moves to the first popular video, and the wait
        // covers its loading.
        h.switchBtn.performClick();
        player.playEnd();
        waitFor(() -> player.isPlaying());
        assertEquals(playUrl("1350"), player.getPlayUri());
        assertEquals("Magic trick revealed", h.tvContent.getText().toString());
        // The new video's comments replace the old list: 3 of them, headed by cid 25.
        waitFor(() -> comments(a).size() == 3);
        assertEquals("25", comments(a).get(0).getCid());
    }

    @Test
    public void replayPlaysAgainAndTheBackButtonReleasesThePlayer() throws Exception {
        DetailedActivity a = open();
        ExoUserPlayer player = player(a);
        player.playEnd();
        // Replay restarts playback at once, with no wait needed.
        a.findViewById(R.id.replay_btn_imageView).performClick();
        assertTrue(player.isPlaying());
        a.ivBack.performClick();
        // After back and a full teardown, resuming the shared manager must not start this player
        // again.
        controller.pause().stop().destroy();
        VideoPlayerManager.getInstance().onResume();
        assertFalse(player.isPlaying());
    }

    @Test
    public void failuresAreToldAndAutoPlayWaitsForThePopularList() throws Exception {
        // Signing in beforehand makes the submit go to the network instead of asking for sign-in.
        FirebaseAuth.getInstance().setCurrentUser(new FirebaseUser("u1", "Ann", null));
        UserManager.getInstance().saveUser(FirebaseAuth.getInstance().getCurrentUser());
        DetailedActivity a = open();
        // Every request after this fails.
        server.stop();
        a.etInputComment.setText("Nice one");
        a.ivSubmit.performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        header(a).llDownBtn.performClick();
        // The download button shows a dialog while it tries; once that closes, a second toast
        // reports the failure.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, ShadowToast.shownToastCount());

        // A second screen opened while offline must still hide its progress view.
        DetailedActivity offline = Robolectric.buildActivity(DetailedActivity.class,
                new Intent().putExtra("videoData", a.getIntent().getSerializableExtra("videoData"))).setup().get();
        waitFor(() -> offline.findViewById(R.id.fl_progress).getVisibility() == View.GONE);
        // With no popular list loaded, the end of playback must leave the same video on screen.
        header(offline).switchBtn.performClick();
        player(offline).playEnd();
        assertEquals("Dog surfing the big waves", header(offline).tvContent.getText().toString());
    }

    @Test
    public void headerLikeNeedsSignInTogglesAndReturns222AndShareSendsThePage() throws Exception {
        DetailedActivity a = open();
        HeaderView h = header(a);
        h.llZan.performClick();
        signIn(a);
        // The tap that asked for sign-in does not count: the video is still unliked at 81.
        assertLike(h.ivZan, h.tvZanCount, R.mipmap.like_light, R.color.color_75, "81");
        // Element 11 of the stub's videos is the one on screen. Taps i = 0, 1, 2 expect likedBy
        // sizes 1, 0, 1.
        JsonObject video = server.data().getAsJsonArray("videos").get(11).getAsJsonObject();
        for (int i = 0; i < 3; i++) {
            h.llZan.performClick();
            int likes = 1 - i % 2;
            waitFor(() -> video.has("likedBy") && video.getAsJsonArray("likedBy").size() == likes);
        }
        // Three toggles leave it liked: 81 + 1 = 82.
        assertLike(h.ivZan, h.tvZanCount, R.mipmap.like_fill_light, R.color.color_ffc107, "82");
        a.ivBack.performClick();
        assertTrue(a.isFinishing());
        // Back returns result 222 with the updated video, so the caller can update its row.
        assertEquals(222, shadowOf(a).getResultCode());
        VideoData back = (VideoData) shadowOf(a).getResultIntent().getSerializableExtra("videoData");
        assertEquals("82", back.getZanCount());
        assertEquals(1, back.getZanState());

        h.ivShare.performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the title, two spaces and the page link built from vid 1385.
        assertEquals("Dog surfing the big waves  http://m.videoshare.example/share/1385.html",
                send.getStringExtra(Intent.EXTRA_TEXT));

        h.switchBtn.performClick();
        player(a).playEnd();
        waitFor(() -> h.tvContent.getText().toString().equals("Magic trick revealed"));
        // The next video shows its own like state: unliked, with 73.
        assertLike(h.ivZan, h.tvZanCount, R.mipmap.like_light, R.color.color_75, "73");
    }

    @Test
    public void commentAndCommentLikeNeedSignInThenReachTheServer() throws Exception {
        DetailedActivity a = open();
        JsonArray stored = server.data().getAsJsonArray("comments");
        int n = stored.size();
        a.etInputComment.setText("Nice one");
        a.ivSubmit.performClick();
        // While signed out, submitting asks for sign-in instead of posting.
        assertEquals(123, shadowOf(a).getNextStartedActivityForResult().requestCode);
        View row = firstComment(a);
        row.findViewById(R.id.ll_zan).performClick();
        // Signing in from a second screen must not post the first screen's pending comment, so the
        // stored count stays n.
        DetailedActivity other = open();
        header(other).llZan.performClick();
        signIn(other);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(n, stored.size());

        ImageView icon = row.findViewById(R.id.iv_zan);
        TextView count = row.findViewById(R.id.tv_zan_count);
        // Element 21 of the stored comments backs the first row, which has 18 likes.
        JsonObject liked = stored.get(21).getAsJsonObject();
        assertLike(icon, count, R.mipmap.comment_like_light, R.color.color_75, "18");
        row.findViewById(R.id.ll_zan).performClick();
        // The row changes at once, before the server confirms through likedBy.
        assertLike(icon, count, R.mipmap.comment_like_fill_light, R.color.color_ffc107, "19");
        waitFor(() -> liked.has("likedBy") && liked.getAsJsonArray("likedBy").size() == 1);
        assertEquals("u1", liked.getAsJsonArray("likedBy").get(0).getAsString());
        row.findViewById(R.id.ll_zan).performClick();
        assertLike(icon, count, R.mipmap.comment_like_light, R.color.color_75, "18");
        waitFor(() -> liked.getAsJsonArray("likedBy").size() == 0);

        a.etInputComment.setText("");
        a.ivSubmit.performClick();
        // Empty text is refused with a toast and sends nothing.
        assertEquals(a.getString(R.string.write_comment), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        a.etInputComment.setText("Nice one");
        a.ivSubmit.performClick();
        // The input is cleared as soon as the comment is sent.
        assertEquals("", a.etInputComment.getText().toString());
        waitFor(() -> "Nice one".equals(comments(a).get(0).getCommentContent()));
        // Posting reloads the first page: 10 items headed by the new comment, and the header count
        // becomes 23.
        assertEquals(10, comments(a).size());
        assertEquals("Ann", comments(a).get(0).getUserName());
        assertEquals("23", header(a).tvCommentCount.getText().toString());
        assertEquals(n + 1, stored.size());
        scrollTo(a, 11);
        waitFor(() -> comments(a).size() == 20);
        // The next page counts the new comment, so item 10 is cid 13, one place later than in the
        // original first page.
        assertEquals("13", comments(a).get(10).getCid());
    }
}
