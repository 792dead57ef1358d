/*
 * Robolectric tests of the downloads screen, DownloadActivity, against the shared test server.
 * variant fetches one entry of the server's getVideoClarity answer as a YuVid, add queues it
 * through FBDownLoadManager, and finished reads back what each task downloaded. The tests cover
 * the video and music summary counters, pausing and resuming on tap, reloading of expired links,
 * restored tasks, select-all deletion, row reuse and which variant a reload picks. Server
 * throttling keeps downloads running long enough to interact with them.
 */
package com.braterio.app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.braterio.app.AppTestBase;
import com.braterio.app.R;
import com.braterio.app.bean.YuVid;
import com.braterio.app.down.FBDownLoadManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A tall screen keeps every row of these lists laid out at once; the row-reuse test overrides it
 * with a short one.
 */
@Config(qualifiers = "h900dp")
public class DownloadsScreenTest extends AppTestBase {

    @Test
    public void tapPausesExpiredUrlIsReloadedAndSummaryOpensLists() throws Exception {
        add("1000", 1);
        add("1000", 2);
        // Variants 1 and 2 of vid 1000 finish as one video and one music file, which the two
        // counters below report.
        waitFor(() -> DownloadManager.getInstance().getFinished().size() == 2);
        // With the throttle on, the next download stays loading, so it can be paused by a tap.
        server.setThrottle(20000);
        DownloadTask task = add("1035", 0);
        DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // Only finished files count, so the task still loading is not in these totals.
        assertEquals("1 in total 57.6 KB", text(a.findViewById(R.id.tv_video_count)));
        assertEquals("1 in total 28.3 KB", text(a.findViewById(R.id.tv_music_count)));
        RecyclerView rv = a.findViewById(R.id.rv_list);
        waitFor(() -> rv.getChildCount() == 1 && task.progress.status == Progress.LOADING);
        rv.getChildAt(0).performClick();
        // A tap on a loading row pauses it, and its speed label then reads "Paused".
        waitFor(() -> "Paused".equals(text(rv.getChildAt(0).findViewById(R.id.netSpeed))));

        server.setThrottle(0);
        // After expireUrls the old links fail, so resuming must fetch a new link, which ends in
        // "?t=t2" as asserted below.
        server.expireUrls();
        rv.getChildAt(0).performClick();
        waitFor(() -> task.progress.status == Progress.FINISH);
        assertTrue(task.progress.url.endsWith("1035/hd.mp4?t=t2"));
        assertEquals(156165, new File(task.progress.filePath).length());
        // 57.6 KB from before plus the new 156165 bytes, about 152.5 KB, gives 210.1 KB.
        waitFor(() -> text(a.findViewById(R.id.tv_video_count)).equals("2 in total 210.1 KB"));
        waitFor(() -> a.findViewById(R.id.fl_empty).getVisibility() == View.VISIBLE);

        a.findViewById(R.id.ll_video).performClick();
        // Each summary row opens the finished list with its category as the "title" extra.
        assertEquals("Video", shadowOf(a).getNextStartedActivity().getStringExtra("title"));
        a.findViewById(R.id.ll_music).performClick();
        assertEquals("Music", shadowOf(a).getNextStartedActivity().getStringExtra("title"));
    }

    @Test
    public void restoredTasksSelectAllAndDeleteAfterConfirm() throws Exception {
        // The throttle keeps both tasks unfinished while the task map is cleared.
        server.setThrottle(20000);
        add("1000", 0);
        add("1070", 0);
        // Clearing OkDownload's task map and calling init again stands in for an app restart, so
        // the screen shows tasks rebuilt by init, which come back paused.
        OkDownload.getInstance().getTaskMap().clear();
        FBDownLoadManager.init();
        DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_list);
        waitFor(() -> rv.getChildCount() == 2);
        assertEquals("Paused", text(rv.getChildAt(1).findViewById(R.id.netSpeed)));

        // tap idles 50 ms after each click, so successive clicks are not dropped.
        tap(a.findViewById(R.id.iv_delete_btn));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_edit).getVisibility());
        TextView all = a.findViewById(R.id.btn_all);
        tap(all);
        waitFor(() -> checked(rv, 0) && checked(rv, 1));
        assertEquals("Cancel", text(all));
        // Unchecking one row turns the button back to "Select all", and checking it again makes
        // every row selected and shows "Cancel".
        tap(rv.getChildAt(0));
        assertEquals("Select all", text(all));
        tap(rv.getChildAt(0));
        assertEquals("Cancel", text(all));

        tap(a.findViewById(R.id.btn_delete));
        // Nothing is deleted until the positive button of the confirm dialog is tapped.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(View.VISIBLE, a.findViewById(R.id.fl_empty).getVisibility());
        assertTrue(DownloadManager.getInstance().getAll().isEmpty());
        assertEquals("Select all", text(all));
    }

    @Test
    @Config(qualifiers = "h470dp")
    public void taskFinishingAfterItsRowWasReusedSavesOnlyItsOwnBean() throws Exception {
        server.setThrottle(20000);
        // Six vids with two variants each give twelve rows, more than the short screen shows, so
        // scrolling recycles row views.
        for (String vid : new String[]{"1000", "1035", "1070", "1105", "1140", "1175"}) {
            add(vid, 0);
            add(vid, 1);
        }
        // pauseAll leaves only the task tapped below running, and the 50 throttle makes it finish
        // after the scrolling has rebound its row to another task.
        FBDownLoadManager.pauseAll();
        server.setThrottle(50);
        DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_list);
        waitFor(() -> rv.getChildCount() > 0);
        // A row's tag holds the DownloadTask it is bound to.
        DownloadTask first = (DownloadTask) rv.getChildAt(0).getTag();
        rv.getChildAt(0).performClick();
        for (int i = 0; i < 30; i++) {
            rv.scrollBy(0, 50);
        }
        waitFor(() -> first.progress.status == Progress.FINISH);
        // Every task's extra1 bean must still be its own, meaning its tag equals the bean's
        // videoUrl, even the task whose row view was reused.
        for (DownloadTask task : OkDownload.getInstance().getTaskMap().values()) {
            assertEquals(task.progress.tag, ((YuVid) task.progress.extra1).videoUrl);
        }
    }

    @Test
    public void reloadPicksSameFormatExtAndSizeElseFirstOfSameExt() throws Exception {
        // For the first two videos, variant 2 is replaced by a copy named "small" of 15000 bytes,
        // and the original is appended at the end, because set returns the element it replaced.
        for (int n = 0; n < 2; n++) {
            JsonArray vs = server.data().getAsJsonArray("videos").get(n).getAsJsonObject().getAsJsonArray("variants");
            JsonObject small = vs.get(2).getAsJsonObject().deepCopy();
            small.addProperty("name", "small");
            small.addProperty("bytes", 15000);
            small.addProperty("size", "bytes");
            vs.add(vs.set(2, small));
        }
        // exact matches a server entry unchanged, otherClarity has a clarity the server lacks, and
        // unknownSize carries a size string of its own; their expected results are in the final
        // assertion.
        YuVid exact = variant("1000", 1);
        YuVid otherClarity = variant("1070", 1);
        otherClarity.clarity = "1080P";
        YuVid sameSize = variant("1000", 3);
        YuVid unknownSize = variant("1035", 3);
        unknownSize.size = "38815";
        // Expiring the links makes all four new tasks fail, so each must reload its link.
        server.expireUrls();
        Arrays.asList(exact, otherClarity, sameSize, unknownSize).forEach(FBDownLoadManager::addTask);
        waitFor(() -> DownloadManager.getInstance().getAll().stream().allMatch(p -> p.status == Progress.ERROR));
        DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_list);
        // Each tap on the top row reloads that task, and the task leaves the list once finished,
        // so the count drops from 4 to 0; left is copied into after for the lambda.
        for (int left = 3; left >= 0; left--) {
            int after = left;
            // Waiting for pending adapter updates makes child 0 the current first item before it
            // is tapped.
            waitFor(() -> !rv.hasPendingAdapterUpdates());
            rv.getChildAt(0).performClick();
            waitFor(() -> rv.getAdapter().getItemCount() == after);
        }
        assertEquals("1000/sd.mp4 59000|1070/hd.mp4 193330|1000/audio.m4a 29000|1035/audio.m4a 38815|",
                finished(exact, otherClarity, sameSize, unknownSize));
    }

    private static String finished(YuVid... vids) {
        String out = "";
        for (YuVid v : vids) {
            Progress p = OkDownload.getInstance().getTaskMap().get(v.videoUrl).progress;
            // The regex strips everything up to "/files/" and the "?t=t2" query, so a task
            // reports, for example, "1000/sd.mp4 59000|".
            out += p.url.replaceAll(".*/files/|\\?t=t2", "") + " " + new File(p.filePath).length() + "|";
        }
        return out;
    }

    /** ButterKnife takes one click per frame. */
    private static void tap(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static boolean checked(RecyclerView rv, int i) {
        return ((CheckBox) rv.getChildAt(i).findViewById(R.id.checkbox)).isChecked();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Returns the task that addTask registered under the entry's videoUrl.
     */
    private static DownloadTask add(String vid, int i) throws IOException {
        YuVid v = variant(vid, i);
        FBDownLoadManager.addTask(v);
        return OkDownload.getInstance().getTaskMap().get(v.videoUrl);
    }

    /** One entry of the server's getVideoClarity answer, named and linked as the download dialog does. */
    private static YuVid variant(String vid, int i) throws IOException {
        String json = new OkHttpClient().newCall(new Request.Builder()
                .url(server.url() + "/api.php/Index/getVideoClarity/?vid=" + vid).build()).execute().body().string();
        // Entry i of the answer's "data" array becomes the YuVid.
        YuVid v = new Gson().fromJson(new JsonParser().parse(json).getAsJsonObject().getAsJsonArray("data").get(i), YuVid.class);
        // An entry with an audioUrl is downloaded from that link, so it replaces videoUrl, which
        // also keys the task.
        v.videoUrl = v.audioUrl != null ? v.audioUrl : v.videoUrl;
        // The name is vid, then clarity, then "." and ext, for example "1000" plus the clarity
        // plus ".mp4".
        v.name = vid + v.clarity + "." + v.ext;
        v.videoId = vid;
        return v;
    }
}
