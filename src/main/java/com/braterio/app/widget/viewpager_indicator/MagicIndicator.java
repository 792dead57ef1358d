/*
 * A FrameLayout that holds one navigator view filling it and forwards the three page callbacks to
 * that navigator. Nothing here listens to a pager, so those methods take effect only when called.
 * With no navigator they do nothing.
 */
package com.braterio.app.widget.viewpager_indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 页面指示器的容器，把ViewPager的回调转给其中的导航器
 */

public class MagicIndicator extends FrameLayout {
    private IPagerNavigator mNavigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mNavigator != null) {
            mNavigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageSelected(int position) {
        if (mNavigator != null) {
            mNavigator.onPageSelected(position);
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (mNavigator != null) {
            mNavigator.onPageScrollStateChanged(state);
        }
    }

    public void setNavigator(IPagerNavigator navigator) {
        // Setting the same navigator again does nothing and does not rebuild it.
        if (mNavigator == navigator) {
            return;
        }
        if (mNavigator != null) {
            // The old navigator is told it is detached before its view is removed.
            mNavigator.onDetachFromMagicIndicator();
        }
        mNavigator = navigator;
        // This removes every child, including the old navigator's view.
        removeAllViews();
        // 导航器本身是一个View，铺满整个指示器
        if (mNavigator instanceof View) {
            addView((View) mNavigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // Attaching after addView lets the navigator build while it is already in this view's
            // hierarchy. A navigator that is not a View is stored and receives callbacks but is
            // never attached.
            mNavigator.onAttachToMagicIndicator();
        }
    }
}
