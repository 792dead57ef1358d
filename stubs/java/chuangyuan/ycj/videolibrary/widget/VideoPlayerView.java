// Stands in for the video library's VideoPlayerView: a preview image, a replay layout and a play control;
// it renders no video.
package chuangyuan.ycj.videolibrary.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import chuangyuan.ycj.videolibrary.R;

public class VideoPlayerView extends FrameLayout {
    private final ImageView previewImage;
    private final FrameLayout replayLayout;
    private final ImageView playButton;

    public VideoPlayerView(Context context) {
        this(context, null);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        previewImage = new ImageView(context);
        addView(previewImage, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        int size = (int) (48 * getResources().getDisplayMetrics().density);
        replayLayout = new FrameLayout(context);
        replayLayout.setVisibility(GONE);
        ImageView replayButton = new ImageView(context);
        replayButton.setId(R.id.replay_btn_imageView);
        replayButton.setImageResource(android.R.drawable.ic_menu_rotate);
        replayLayout.addView(replayButton, new LayoutParams(size, size, Gravity.CENTER));
        addView(replayLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        playButton = new ImageView(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        addView(playButton, new LayoutParams(size, size, Gravity.CENTER));
    }

    public ImageView getPreviewImage() {
        return previewImage;
    }

    /** Shown when a video has ended; holds the ImageView R.id.replay_btn_imageView. */
    public FrameLayout getReplayLayout() {
        return replayLayout;
    }

    /** The stand-in's own play control, shown while nothing plays; the player wires its clicks. */
    public ImageView getPlayButton() {
        return playButton;
    }
}
