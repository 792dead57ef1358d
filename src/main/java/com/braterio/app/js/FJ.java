/*
 * Links page JavaScript to native actions; only processVideo and processImg carry
 * @JavascriptInterface, so only they can be called from script. processVideo cleans the image URL
 * with format, then shows a three-button dialog that cancels, starts PlayerActivity with a
 * string-array extra, or builds a YuVid and queues it with FBDownLoadManager.addTask before
 * posting EventBean(-999) on the default EventBus. downloadVideo shows a two-button dialog with
 * the same download steps, but uses the image URL as given. processImg only records the latest
 * image URL in a static field.
 */
package com.braterio.app.js;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.braterio.app.R;
import com.braterio.app.bean.EventBean;
import com.braterio.app.bean.YuVid;
import com.braterio.app.detail.PlayerActivity;
import com.braterio.app.down.FBDownLoadManager;

import org.greenrobot.eventbus.EventBus;

/**
 * js调用Native 逻辑处理
 */
public class FJ{
    /**
     * Context used for the dialogs, the toasts and the PlayerActivity intent.
     */
    private Context context;
    public FJ(Context context){
        this.context =context;
    }


    /**
     * Called from page JavaScript. Shows a dialog whose buttons cancel, play in PlayerActivity,
     * or queue a download of the video.
     */
    @JavascriptInterface
    public void processVideo(final String vidData,final String vidID, String imgurl) {
        // The URL is cleaned once, before the dialog, so the play and download buttons both get
        // the same value.
        final String formattedImgUrl = format(imgurl);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.dialogtitle);
        builder.setNeutralButton(R.string.cancle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.play, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                Toast.makeText(context, R.string.startplaying, Toast.LENGTH_SHORT).show();

                Intent play_intent = new Intent(context, PlayerActivity.class);
                // The array order is video data, image URL, video ID; PlayerActivity reads the
                // "imgurl" extra by index as uri, icon and name, so the order must stay fixed.
                play_intent.putExtra("imgurl", new String[]{vidData, formattedImgUrl,vidID});
                context.startActivity(play_intent);

            }
        });
        builder.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                YuVid videoBean = new YuVid();
                videoBean.iconUrl = formattedImgUrl;
                videoBean.videoId = vidID;
                // The file name is the video ID plus a fixed suffix: ID "abc" gives
                // "abcFV-Download-.mp4".
                videoBean.name = vidID+"FV-Download-.mp4";
                videoBean.videoUrl = vidData;
                videoBean.format = "video";
                videoBean.ext = "mp4";
                FBDownLoadManager.addTask(videoBean);
                Toast.makeText(context, R.string.startdownload, Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new EventBean(-999));
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Static, so every FJ instance shares it; each processImg call overwrites it, and it stays
     * null until the first call.
     */
    public static  String img;
    @JavascriptInterface
    public void processImg(String imgUrl) {
        Log.e("TGA", "图片地址" + imgUrl);
        img = imgUrl;
    }

    private String format(String imgurl) {
        imgurl = Uri.decode(imgurl);
        if (imgurl.endsWith("\")")) {
            int start = 5;
            int end = imgurl.lastIndexOf("\"");
            imgurl = imgurl.substring(start, end);
        }
        return imgurl;
    }
    /**
     * Not annotated, so page script cannot reach it; imgurl is stored without going through
     * format.
     */
    public  void downloadVideo(final String vidData,final String vidID,final String imgurl) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.paly_download);
        builder.setNeutralButton(R.string.cancle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                YuVid videoBean = new YuVid();
                videoBean.iconUrl = imgurl;
                videoBean.videoId = vidID;
                videoBean.name = vidID+"FV-Download-.mp4";
                videoBean.videoUrl = vidData;
                videoBean.format = "video";
                videoBean.ext = "mp4";
                FBDownLoadManager.addTask(videoBean);
                Toast.makeText(context, R.string.startdownload, Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new EventBean(-999));
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

}
