/*
 * Holds a title's outer bounds and its content bounds as plain public ints. Width, height and
 * horizontal center are derived from the outer bounds only.
 */
package com.braterio.app.widget.viewpager_indicator;

/**
 * 一个title的位置：view的边界和其中内容（文字）的边界，指示器据此绘制
 */

public class PositionData {
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;
    public int mContentLeft;
    public int mContentTop;
    public int mContentRight;
    public int mContentBottom;

    public int width() {
        return mRight - mLeft;
    }

    public int height() {
        return mBottom - mTop;
    }

    public int horizontalCenter() {
        // Integer division rounds down: left 10 and right 21 give width 11 and center 15.
        return mLeft + width() / 2;
    }
}
