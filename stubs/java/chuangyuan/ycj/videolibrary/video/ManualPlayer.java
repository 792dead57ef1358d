// Stands in for the video library's ManualPlayer: an ExoUserPlayer whose play clicks go to the app.
package chuangyuan.ycj.videolibrary.video;

import android.app.Activity;
import android.view.View;

import chuangyuan.ycj.videolibrary.listener.LoadModelType;
import chuangyuan.ycj.videolibrary.widget.VideoPlayerView;

public class ManualPlayer extends ExoUserPlayer {

    public ManualPlayer(Activity activity, VideoPlayerView playerView) {
        super(activity, playerView, null);
    }

    /** Nothing is loaded, so the loading model changes nothing. */
    public void setLoadModel(LoadModelType type) {
    }

    /** A click on the player view or on its play control calls the listener instead of playing. */
    public void setOnPlayClickListener(View.OnClickListener listener) {
        playerView.setOnClickListener(listener);
        playerView.getPlayButton().setOnClickListener(listener);
    }

    /** There is no timeline to seek in. */
    public void setPosition(long position) {
    }
}
