// Stands in for the shop-cart animation library's AniManager: flies an image across the window.
package com.paradoxie.shopanimlibrary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class AniManager {
    private AnimListener mAnimListener;

    /**
     * Adds the image to the window's decor view at the screen point from and moves it to the
     * screen point to in 500 ms, then removes it. The listener is read when the flight starts
     * and ends, so it may be set after this call.
     */
    public void setAnim(Activity activity, final ImageView view, int[] from, int[] to) {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int[] decorLocation = new int[2];
        decor.getLocationOnScreen(decorLocation);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = from[0] - decorLocation[0];
        params.topMargin = from[1] - decorLocation[1];
        decor.addView(view, params);
        view.animate()
                .translationX(to[0] - from[0])
                .translationY(to[1] - from[1])
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (mAnimListener != null) {
                            mAnimListener.setAnimBegin(AniManager.this);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        decor.removeView(view);
                        if (mAnimListener != null) {
                            mAnimListener.setAnimEnd(AniManager.this);
                        }
                    }
                });
    }

    public void setOnAnimListener(AnimListener listener) {
        mAnimListener = listener;
    }

    public interface AnimListener {
        void setAnimBegin(AniManager a);

        void setAnimEnd(AniManager a);
    }
}
