/*
 * A title view that also reports the left, top, right and bottom edges of its content.
 */
package com.braterio.app.widget.viewpager_indicator;

/**
 * 可测量内容边界的PagerTitleView的接口
 */

public interface IMeasurablePagerTitleView extends IPagerTitleView {
    int getContentLeft();

    int getContentTop();

    int getContentRight();

    int getContentBottom();
}
