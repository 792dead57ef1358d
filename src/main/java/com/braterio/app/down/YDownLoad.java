/*
 * Looks up the downloadable formats of a video from its page URL and opens a picker dialog.
 * downloadVideo cuts the id out of the URL, downVideo asks the info endpoint through OkGo and
 * shows a progress dialog meanwhile, and jsonData turns the reply into a YuBean. showFormatsDialog
 * then passes the YuBean to FragmentDialog2 through the transaction and fragment given to the
 * constructor. A reply that can't be used ends in the failure toast from showDialog(null).
 * progressDialog is shared state: onStart sets it, and the success, cache and error callbacks
 * dismiss it.
 */
package com.braterio.app.down;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.braterio.app.R;
import com.braterio.app.bean.YuBean;
import com.braterio.app.bean.YuVid;
import com.braterio.app.main.webfragment.FragmentDialog2;
import com.braterio.app.utils.U;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YDownLoad {
    /**
     * The video id is appended directly after this base as the value of its query parameter.
     */
    private final static String durl = "http://video-api.example/hvideo/?a=";
    /**
     * Used by showFormatsDialog, where show commits it. A committed transaction can't be committed
     * again, so each lookup needs a new instance.
     */
    FragmentTransaction ft;
    /**
     * Removed inside the same transaction that shows the formats dialog. It may be null, and then
     * nothing is removed.
     */
    Fragment fragment;
    ProgressDialog progressDialog;
    private Context mContext;

    public YDownLoad(Context mContext, FragmentTransaction ft, Fragment fragment) {
        this.mContext = mContext;
        this.ft = ft;
        this.fragment = fragment;
    }

    /**
     * 截取Video_id
     */
    public void downloadVideo(String url) {
        // Keeps only the text before the first "&", then takes what follows "v=". Example:
        // "watch?v=abc&t=5" gives video_id "abc". A URL without "v=" only shows the failure toast.
        int andIdx = url.indexOf('&');
        if (andIdx >= 0) {
            url = url.substring(0, andIdx);
        }
        if (!url.contains("v=")) {
            showDialog(null);
            return;
        }
        url = url.substring(url.indexOf("v="));
        String video_id = url.substring(2);
        // The id goes in as cut from the URL, with no further encoding.
        String yurl = durl + video_id;
        downVideo(yurl);
    }


    private void downVideo(String url) {
        // With IF_NONE_CACHE_REQUEST, OkGo answers from the cache when it has a stored reply and
        // goes to the network otherwise. A repeated lookup of the same id can therefore arrive
        // through onCacheSuccess instead of onSuccess.
        OkGo.<String>get(url).cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
                .execute(new Callback<String>() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        // 获取视频信息
                        progressDialog = ProgressDialog.show(mContext, "",
                                U.getResString(R.string.get_video_info), true);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        String data = response.body();
                        Log.e("lt---", "json_res==" + data);
                        try {
                            // jsonData returns null for an unusable reply. showFormatsDialog turns
                            // that null into the toast, while a parse exception reaches the catch
                            // below.
                            YuBean bean = jsonData(data);
                            // Dismissing before showFormatsDialog keeps the spinner from staying
                            // on top of the picker.
                            progressDialog.dismiss();
                            showFormatsDialog(bean);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            showDialog(null);
                        }
                    }

                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        String data = response.body();
                        Log.e("lt---", "data===" + data);
                        try {
                            YuBean bean = jsonData(data);
                            progressDialog.dismiss();
                            showFormatsDialog(bean);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            showDialog(null);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Log.e("dataonError", response.message());
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void uploadProgress(Progress progress) {

                    }

                    @Override
                    public void downloadProgress(Progress progress) {

                    }

                    @Override
                    public String convertResponse(okhttp3.Response response) throws Throwable {
                        // Decodes the body bytes with the platform default charset.
                        return new String(response.body().bytes());
                    }
                });
    }

    /**
     * 弹出列表对话框，选择下载的视频
     *
     * @param bean
     */
    private void showDialog(YuBean bean) {
        if (bean == null) {
            Toast.makeText(mContext, R.string.getvideourl_f, Toast.LENGTH_SHORT).show();
            return;
        }
        List<YuVid> list = bean.getVidList();
        // Each label reads clarity, then size and extension in brackets. Example: clarity "720p",
        // w_h "1280x720" and ext "mp4" give "720p (1280x720 mp4)".
        String[] msg = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            YuVid vid = list.get(i);
            msg[i] = vid.clarity + " (" + vid.w_h + " "
                    + vid.ext + ")";
        }
        // A one-element array, so the anonymous click listener can write the chosen index.
        final int[] position = new int[1];
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(bean.getTitle());

        // Item 1 starts checked, so the list needs at least two entries; position keeps the index
        // of the latest tap.
        builder.setSingleChoiceItems(msg, 1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        position[0] = which;
                        Log.e("dadad", which + "  ");
                    }
                }).setIcon(R.mipmap.ic_launcher);
        builder.setNeutralButton(R.string.cancle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        AlertDialog dia = builder.create();
        dia.show();
    }


    private void showFormatsDialog(final YuBean bean) {
        // Removes the host fragment and shows FragmentDialog2 within the same transaction, under
        // the tag "basicDialog". No usable result (null) goes to showDialog, which only toasts.
        if (bean == null) {
            showDialog(null);
            return;
        }
        FragmentDialog2 fragment = new FragmentDialog2(DialogFragment.STYLE_NO_TITLE, bean);
        if (this.fragment != null) {
            ft.remove(this.fragment);
        }
        fragment.show(ft, "basicDialog");
    }

    /**
     * Returns null when the text is empty, doesn't start with "{", or has a status other than 0.
     * Otherwise it returns a bean with id, title, icon, optional m:s time and one YuVid for each
     * format entry.
     */
    private YuBean jsonData(String data) throws JSONException {
        YuBean bean = null;
        if (data == null || data.equals("") || !data.startsWith("{")) {
            return null;
        }
        JSONObject jobj = new JSONObject(data);
        // A reply without "status" counts as 99 and so as failure.
        int state = jobj.optInt("status", 99);
        if (state != 0) {
            return null;
        }
        bean = new YuBean();
        // The "info" object is required: getJSONObject("info") and getJSONArray("formats") throw a
        // JSONException when either is absent.
        JSONObject info = jobj.getJSONObject("info");
        String id = info.optString("id");
        String title = info.optString("title", "");
        try {
            // URL-decodes the title, so "%20" and "+" both become spaces.
            title = URLDecoder.decode(title, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String icon = info.optString("thumbnail");
        String times = info.optString("duration");
        if (!TextUtils.isEmpty(times)) {
            // The duration in seconds becomes minutes:seconds with no zero padding. Example: "125"
            // gives "2:5".
            String m = Integer.parseInt(times) / 60 + "";
            String s = Integer.parseInt(times) % 60 + "";
            bean.setTime(m + ":" + s);
        }
        JSONArray formats = info.getJSONArray("formats");
        List<YuVid> vidList = new ArrayList<>();
        for (int i = 0; i < formats.length(); i++) {
            JSONObject vitem = formats.getJSONObject(i);
            YuVid vid = new YuVid();
            String format = vitem.optString("format");
            vid.format = vitem.optString("format");
            vid.w_h = vitem.optString("w_h");
            vid.clarity = vitem.optString("clarity");
            vid.ext = vitem.optString("ext");
            vid.size = vitem.optString("size");
            // Audio entries take their URL from "audioUrl", all others from "videoUrl". vid.format
            // keeps "audio" so download lists can count music apart from video.
            if (TextUtils.equals(format, "audio")) {
                vid.url = vitem.optString("audioUrl");
            } else {
                vid.url = vitem.optString("videoUrl");
            }
            vidList.add(vid);
        }
        bean.setId(id);
        bean.setIcon(icon);
        bean.setTitle(title);
        bean.setVidList(vidList);
        return bean;
    }
}
