/*
 * Passes each page-change event from a ViewPager unchanged to a MagicIndicator, so the indicator
 * follows scrolling, selection and scroll state.
 */
package com.braterio.app.widget.viewpager_indicator;

import android.support.v4.view.ViewPager;

/**
 * 把MagicIndicator和ViewPager绑定起来
 */

public class ViewPagerHelper {

    /**
     * Each call adds one more listener, so binding the same pair twice delivers every event twice.
     */
    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        // 用addOnPageChangeListener，不占用ViewPager自己的setOnPageChangeListener
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
    }
}
