/*
 * Shows a summary of finished downloads: one row for video and one for music, each opening
 * DownloadFinishActivity with a "title" extra of "Video" or "Music", plus a banner ad loaded when
 * the view is built. The counts and sizes shown come from static fields on FBDownLoadManager.
 * setData and refresh only write into the two labels, so they need onCreateView to have run first.
 */
package com.braterio.app.download;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.braterio.app.R;
import com.braterio.app.down.FBDownLoadManager;
import com.braterio.app.utils.U;

public class DownLoadedFragment extends Fragment {
    /**
     * Assigned in onCreateView and null until then; setData and refresh dereference it directly.
     */
    TextView videoCount;
    TextView musicCount;
    private AdView mAdView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=View.inflate(getActivity(), R.layout.downloaded_fragmeng,null);
        LinearLayout llVideo = view.findViewById(R.id.ll_video);
        LinearLayout llMusic = view.findViewById(R.id.ll_music);
        videoCount = view.findViewById(R.id.tv_video_count);
        musicCount = view.findViewById(R.id.tv_music_count);
        mAdView = view.findViewById(R.id.adView);

        llVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "title" extra is the only thing that tells the two destinations apart, since
                // both rows start the same activity.
                startActivity(new Intent(getActivity(),DownloadFinishActivity.class).putExtra("title","Video"));
            }
        });
        llMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(),DownloadFinishActivity.class).putExtra("title","Music"));
            }
        });

         AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        return view;
    }

    /**
     * Writes "<count> in total <size>" for each kind, with the byte total formatted by
     * U.getDataSize; it does not reload anything from the manager first.
     */
    public void setData(){
        videoCount.setText(FBDownLoadManager.downloadVideoNum+" in total "+U.getDataSize(FBDownLoadManager.downloadfinishVideoSize));
        musicCount.setText(FBDownLoadManager.downloadMusicNum+" in total "+U.getDataSize(FBDownLoadManager.downloadfinishMusicSize));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Asks FBDownLoadManager to reload its tasks, then writes just the bare counts, replacing any
     * "in total" text that setData wrote.
     */
    public void refresh(){
        FBDownLoadManager.getDownloadTask();
        videoCount.setText(FBDownLoadManager.downloadVideoNum+"");
        musicCount.setText(FBDownLoadManager.downloadMusicNum+"");
    }
}
