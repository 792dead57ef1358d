// Stands in for the video library's VideoInfoListener (a player's playback events).
package chuangyuan.ycj.videolibrary.listener;

import com.google.android.exoplayer2.ExoPlaybackException;

public interface VideoInfoListener {
    void onPlayStart();

    void onLoadingChanged();

    void onPlayerError(ExoPlaybackException e);

    void onPlayEnd();

    void onRepeatModeChanged(int repeatMode);

    void isPlaying(boolean playWhenReady);
}
