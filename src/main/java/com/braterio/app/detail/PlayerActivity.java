/*
 * Screen that plays a single video with ExoUserPlayer inside a VideoPlayerView. The icon loads as
 * the preview image and the name becomes the toolbar title. Resume, pause, destroy, configuration
 * changes and back presses are all passed on to the player. It has no presenter.
 */
package com.braterio.app.detail;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import chuangyuan.ycj.videolibrary.video.ExoUserPlayer;
import chuangyuan.ycj.videolibrary.widget.VideoPlayerView;

import com.bumptech.glide.Glide;
import com.braterio.app.R;
import com.braterio.app.base.BaseActivity;
import com.braterio.app.base.BasePresenter;

/**
 * Plays one video. The "imgurl" extra is {playable uri, icon url, name}, in that order.
 */
public class PlayerActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.exo_play_context_id)
    VideoPlayerView videoPlayerView;
    private ExoUserPlayer exoPlayerManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        ButterKnife.bind(this);
        // The extra must be present and hold at least three entries, or the index reads below
        // throw.
        String[] data = getIntent().getStringArrayExtra("imgurl");
        initToolBar(toolbar, true, data[2]);

        exoPlayerManager = new ExoUserPlayer(this, videoPlayerView, new DataSource(this));
        Glide.with(this).load(data[1]).fitCenter()
                .placeholder(R.mipmap.default_img)
                .into(videoPlayerView.getPreviewImage());
        exoPlayerManager.setPlayUri(data[0]);
        // Playback starts as soon as the screen is created, not in onResume.
        exoPlayerManager.startPlayer();
    }

    @Override
    protected BasePresenter createPresenter() {
        // BaseActivity.onDestroy skips detachView when the presenter is null.
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        exoPlayerManager.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        exoPlayerManager.onPause();
    }

    @Override
    protected void onDestroy() {
        // The player is released before the activity's own teardown in super.onDestroy.
        exoPlayerManager.onDestroy();
        super.onDestroy();
    }

    // 全屏切换会调用
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        exoPlayerManager.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // False while the player uses the press itself, e.g. to leave full screen.
        if (exoPlayerManager.onBackPressed()) {
            // When the player takes the press, the activity stays open; super.onBackPressed is not
            // called in either case.
            finish();
        }
    }
}
