/*
 * A pager title whose text colour fades between mNormalColor and mSelectedColor as the pages
 * scroll. onLeave moves from the selected colour toward the normal one by leavePercent, and
 * onEnter moves the other way by enterPercent. blendColor is also used by LinePagerIndicator to
 * fade its bar colour.
 */
package com.braterio.app.widget.viewpager_indicator;

import android.content.Context;

/**
 * 滑动时在普通颜色和选中颜色之间渐变的title
 */

public class ColorTransitionPagerTitleView extends SimplePagerTitleView {

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        setTextColor(blendColor(leavePercent, mSelectedColor, mNormalColor));
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        setTextColor(blendColor(enterPercent, mNormalColor, mSelectedColor));
    }

    /**
     * 按fraction在两个ARGB颜色之间逐通道插值
     */
    static int blendColor(float fraction, int startColor, int endColor) {
        // Alpha uses >>> so the sign bit is not carried into the channel. The other channels are
        // masked to 8 bits after shifting.
        int a = blendChannel(fraction, startColor >>> 24, endColor >>> 24);
        int r = blendChannel(fraction, (startColor >> 16) & 0xff, (endColor >> 16) & 0xff);
        int g = blendChannel(fraction, (startColor >> 8) & 0xff, (endColor >> 8) & 0xff);
        int b = blendChannel(fraction, startColor & 0xff, endColor & 0xff);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int blendChannel(float fraction, int start, int end) {
        // Math.round rounds half up. A fraction of 0.5 from 0x00 to 0xFF gives 0 + round(127.5) =
        // 128.
        return start + Math.round((end - start) * fraction);
    }
}
