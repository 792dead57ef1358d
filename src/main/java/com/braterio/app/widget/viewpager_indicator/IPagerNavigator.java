/*
 * A navigator that is notified on attach and detach, fed the pager's scroll, select and state
 * callbacks, and told when its data changes.
 */
package com.braterio.app.widget.viewpager_indicator;

/**
 * 页面滚动导航器，对ViewPager的回调作出响应
 */

public interface IPagerNavigator {

    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void notifyDataSetChanged();
}
