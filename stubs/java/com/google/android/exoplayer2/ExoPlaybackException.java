// Stands in for ExoPlayer's ExoPlaybackException (the error VideoInfoListener.onPlayerError reports).
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {
}
