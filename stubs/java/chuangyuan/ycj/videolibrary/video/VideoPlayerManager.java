// Stands in for the video library's VideoPlayerManager: forwards a screen's lifecycle to the player last started.
package chuangyuan.ycj.videolibrary.video;

import android.content.res.Configuration;

public class VideoPlayerManager {
    private static VideoPlayerManager instance;
    private ExoUserPlayer videoPlayer;

    public static VideoPlayerManager getInstance() {
        if (instance == null) {
            instance = new VideoPlayerManager();
        }
        return instance;
    }

    void setCurrentVideoPlayer(ExoUserPlayer player) {
        if (videoPlayer != null && videoPlayer != player) {
            videoPlayer.onPause();
        }
        videoPlayer = player;
    }

    void releaseVideoPlayer(ExoUserPlayer player) {
        if (videoPlayer == player) {
            videoPlayer = null;
        }
    }

    /** The player last started when it is a ManualPlayer, else null. */
    public ManualPlayer getVideoPlayer() {
        return videoPlayer instanceof ManualPlayer ? (ManualPlayer) videoPlayer : null;
    }

    public void onPause() {
        if (videoPlayer != null) {
            videoPlayer.onPause();
        }
    }

    public void onResume() {
        if (videoPlayer != null) {
            videoPlayer.onResume();
        }
    }

    public void onDestroy() {
        if (videoPlayer != null) {
            videoPlayer.onDestroy();
        }
    }

    /** True when nothing has to consume the back press. */
    public boolean onBackPressed() {
        return videoPlayer == null || videoPlayer.onBackPressed();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (videoPlayer != null) {
            videoPlayer.onConfigurationChanged(newConfig);
        }
    }
}
