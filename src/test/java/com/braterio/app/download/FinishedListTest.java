/*
 * Robolectric tests of the finished-downloads list, DownloadFinishActivity, opened with the title
 * "Video" or "Music". Files are downloaded from the test server through FBDownLoadManager, then
 * the first row's menu is driven to play, share, open, rename and delete, and swipe and select-all
 * deletion are checked along with the summary counter. The external storage root is set to the
 * parent of FBDownLoadManager.dic before downloading. open waits for a row count, menu picks an
 * item by index and returns the intent it started, and confirm presses the positive button of the
 * latest alert.
 */
package com.braterio.app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import chuangyuan.ycj.videolibrary.video.ExoUserPlayer;

import com.braterio.app.AppTestBase;
import com.braterio.app.R;
import com.braterio.app.bean.YuVid;
import com.braterio.app.detail.PlayerActivity;
import com.braterio.app.down.FBDownLoadManager;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okserver.OkDownload;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FinishedListTest extends AppTestBase {

    @Test
    public void videoPlaysSharesRenamesSurvivesRestartAndDeletes() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(new File(FBDownLoadManager.dic).getParentFile().toPath());
        download("1000/sd.mp4");
        // The summary screen is built now so its counter can be checked again after everything is
        // deleted.
        ActivityController<DownloadActivity> summary = Robolectric.buildActivity(DownloadActivity.class).setup();
        File file = new File(FBDownLoadManager.dic, "1000sd.mp4");
        File renamed = new File(FBDownLoadManager.dic, "clip.mp4");
        DownloadFinishActivity a = open("Video", 1);
        View row = row(a);
        assertEquals("1000sd.mp4", text(row, R.id.name));
        // The "new" tag shows until the file has been opened.
        assertEquals(View.VISIBLE, row.findViewById(R.id.new_tag).getVisibility());

        // Item 0 of a video plays it in the app; the "imgurl" extra carries the file URI, the icon
        // set by download and the name.
        Intent play = menu(a, 0);
        String uri = Uri.fromFile(file).toString();
        assertArrayEquals(new String[]{uri, "i", "1000sd.mp4"}, play.getStringArrayExtra("imgurl"));
        waitFor(() -> row.findViewById(R.id.new_tag).getVisibility() == View.GONE);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        assertEquals("1000sd.mp4", player.getSupportActionBar().getTitle());
        // Reflection reads the player's private manager to confirm it is playing the same file
        // URI.
        Field f = PlayerActivity.class.getDeclaredField("exoPlayerManager");
        f.setAccessible(true);
        ExoUserPlayer exo = (ExoUserPlayer) f.get(player);
        assertTrue(exo.isPlaying() && uri.equals(exo.getPlayUri()));

        // Item 1 shares through a chooser whose inner intent carries a content URI under the app's
        // provider, with a read grant.
        Intent send = menu(a, 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.braterio.app.my.provider/fbdown/1000sd.mp4", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // An empty name only closes the rename dialog.
        assertFalse(rename(a, "").isShowing());
        // An existing "taken.mp4" makes the rename fail with a toast, and the file keeps its old
        // name.
        new File(FBDownLoadManager.dic, "taken.mp4").createNewFile();
        rename(a, "taken");
        assertEquals("Rename failed", ShadowToast.getTextOfLatestToast());
        assertTrue(file.exists());
        // The extension is kept, so "clip" becomes clip.mp4 with the same 59000 bytes.
        rename(a, "clip");
        assertFalse(file.exists());
        assertEquals(59000, renamed.length());

        // Rebuilding the tasks with init stands in for a restart; the new name is kept and the
        // "new" tag stays hidden.
        OkDownload.getInstance().getTaskMap().clear();
        FBDownLoadManager.init();
        a = open("Video", 1);
        assertEquals("clip.mp4", text(row(a), R.id.name));
        assertEquals(View.GONE, row(a).findViewById(R.id.new_tag).getVisibility());

        // Item 2 deletes, but only after confirmation, so the file still exists until confirm().
        menu(a, 2);
        assertTrue(renamed.exists());
        confirm();
        assertEquals(View.VISIBLE, a.findViewById(R.id.fl_empty).getVisibility());
        assertFalse(renamed.exists());
        assertTrue(DownloadManager.getInstance().getAll().isEmpty());
        // Pausing and resuming the summary refreshes its counter to zero.
        summary.pause().resume();
        assertEquals("0 in total 0 B", text(summary.get().findViewById(R.id.ll_video), R.id.tv_video_count));
    }

    @Test
    public void musicOpensInAnotherAppThenSwipeAndSelectAllDelete() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(new File(FBDownLoadManager.dic).getParentFile().toPath());
        // Three audio files and one mp4, so the Music list has three rows and the mp4 stays out of
        // it.
        download("1000/audio.m4a", "1035/audio.m4a", "1070/audio.m4a", "1070/sd.mp4");
        DownloadFinishActivity a = open("Music", 3);
        RecyclerView rv = a.findViewById(R.id.swipe_recycler_view);
        String name = text(row(a), R.id.name);

        // Item 0 of a music row hands the file to another app through an ACTION_VIEW content URI;
        // reading it back through the resolver must yield the file's full length.
        Intent view = menu(a, 0);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("audio/*", view.getType());
        assertEquals("content://com.braterio.app.my.provider/fbdown/" + name, view.getDataString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = a.getContentResolver().openInputStream(view.getData())) {
            assertEquals(new File(FBDownLoadManager.dic, name).length(), in.readAllBytes().length);
        }

        SwipeMenuLayout swiped = (SwipeMenuLayout) row(a);
        // The open animation is idled for 500 ms and then computeScroll is called as the next
        // frame would, so the menu is fully open before its button is clicked.
        swiped.smoothOpenRightMenu();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        swiped.computeScroll(); // the frame drawn after the swipe
        ((ViewGroup) swiped.findViewById(R.id.swipe_right)).getChildAt(0).performClick();
        confirm();
        waitFor(() -> rv.getChildCount() == 2);

        tap(a.findViewById(R.id.iv_delete_btn));
        TextView all = a.findViewById(R.id.btn_all);
        tap(all);
        assertEquals("Cancel", all.getText().toString());
        tap(a.findViewById(R.id.btn_delete));
        confirm();
        assertEquals(View.VISIBLE, a.findViewById(R.id.fl_empty).getVisibility());
        assertEquals("Select all", all.getText().toString());
        // Select-all deleted the two remaining music rows, so only the mp4's record is left.
        assertEquals(1, DownloadManager.getInstance().getAll().size());
    }

    private static DownloadFinishActivity open(String title, int rows) {
        DownloadFinishActivity a = Robolectric.buildActivity(DownloadFinishActivity.class,
                new Intent().putExtra("title", title)).setup().get();
        RecyclerView rv = a.findViewById(R.id.swipe_recycler_view);
        waitFor(() -> rv.getChildCount() == rows);
        return a;
    }

    /** Item of the first row's menu; returns the activity it started. */
    private static Intent menu(DownloadFinishActivity a, int item) {
        // Clicking the row opens a list dialog, and performItemClick picks the item by position.
        row(a).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    private static AlertDialog rename(DownloadFinishActivity a, String name) {
        // Item 3 is rename; the dialog's text is set and its OK button pressed, then the main
        // looper is idled.
        menu(a, 3);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.rename_edt)).setText(name);
        d.findViewById(R.id.rename_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    private static void confirm() {
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static View row(DownloadFinishActivity a) {
        return ((RecyclerView) a.findViewById(R.id.swipe_recycler_view)).getChildAt(0);
    }

    private static void tap(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Downloads the server's files ("vid/variant.ext") as the download dialog queues them. */
    private static void download(String... files) {
        // The wait counts finished downloads on top of those already present, so earlier downloads
        // don't end it early.
        int before = DownloadManager.getInstance().getFinished().size();
        for (String f : files) {
            YuVid v = new YuVid();
            v.videoUrl = server.url() + "/files/" + f + "?t=t1";
            // The ext is everything after the first dot, and "mp4" makes the entry a video,
            // anything else audio.
            v.ext = f.substring(f.indexOf('.') + 1);
            v.format = v.ext.equals("mp4") ? "video" : "audio";
            // "1000/sd.mp4" gives the name "1000sd.mp4", the file name the tests look for in dic.
            v.name = f.replace("/", "");
            v.iconUrl = "i";
            FBDownLoadManager.addTask(v);
        }
        waitFor(() -> DownloadManager.getInstance().getFinished().size() == before + files.length);
    }
}
