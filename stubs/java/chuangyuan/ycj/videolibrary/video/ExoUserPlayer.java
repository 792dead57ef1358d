// Stands in for the video library's ExoUserPlayer. It renders nothing: it keeps the uri and a playing state,
// hides the preview while "playing", and says the video ended only when playEnd() is called (by a test).
package chuangyuan.ycj.videolibrary.video;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;

import chuangyuan.ycj.videolibrary.listener.DataSourceListener;
import chuangyuan.ycj.videolibrary.listener.VideoInfoListener;
import chuangyuan.ycj.videolibrary.widget.VideoPlayerView;

public class ExoUserPlayer {
    protected final VideoPlayerView playerView;
    private VideoInfoListener videoInfoListener;
    private String playUri;
    private boolean playing;
    /** Set when onPause stopped a playing video, so that onResume goes on with it. */
    private boolean resumeOnResume;

    public ExoUserPlayer(Activity activity, VideoPlayerView playerView, DataSourceListener listener) {
        this.playerView = playerView;
        playerView.getPlayButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlayer();
            }
        });
    }

    public void setVideoInfoListener(VideoInfoListener listener) {
        videoInfoListener = listener;
    }

    public void setPlayUri(String uri) {
        playUri = uri;
    }

    public String getPlayUri() {
        return playUri;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Plays the uri set before (nothing without one); the player last started pauses. */
    public void startPlayer() {
        if (TextUtils.isEmpty(playUri)) {
            return;
        }
        VideoPlayerManager.getInstance().setCurrentVideoPlayer(this);
        playing = true;
        resumeOnResume = false;
        showState(false);
        if (videoInfoListener != null) {
            videoInfoListener.onPlayStart();
            videoInfoListener.isPlaying(true);
        }
    }

    /** The stand-in's way to say "the video ended": stops playing and reports onPlayEnd. */
    public void playEnd() {
        playing = false;
        resumeOnResume = false;
        showState(true);
        if (videoInfoListener != null) {
            videoInfoListener.onPlayEnd();
        }
    }

    public void onResume() {
        if (resumeOnResume) {
            startPlayer();
        }
    }

    public void onPause() {
        if (playing) {
            playing = false;
            resumeOnResume = true;
            showState(false);
            if (videoInfoListener != null) {
                videoInfoListener.isPlaying(false);
            }
        }
    }

    public void onDestroy() {
        playing = false;
        resumeOnResume = false;
        VideoPlayerManager.getInstance().releaseVideoPlayer(this);
    }

    /** No full screen to leave: the screen may always close. */
    public boolean onBackPressed() {
        return true;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    private void showState(boolean ended) {
        int idle = playing ? View.GONE : View.VISIBLE;
        playerView.getPreviewImage().setVisibility(idle);
        playerView.getPlayButton().setVisibility(ended ? View.GONE : idle);
        playerView.getReplayLayout().setVisibility(ended ? View.VISIBLE : View.GONE);
    }
}
