/*
 * An indicator driven by the pager's scroll, select and state callbacks, and given a list of title
 * position data to draw against.
 */
package com.braterio.app.widget.viewpager_indicator;

import java.util.List;

/**
 * 页面导航器和ViewPager的交互。
 */

public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onPositionDataProvide(List<PositionData> dataList);
}
