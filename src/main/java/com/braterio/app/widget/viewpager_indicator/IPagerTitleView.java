package com.braterio.app.widget.viewpager_indicator;

/**
 * 该接口用于实现：当页面指示器滑动到新的index时，来改变title的样式
 */

public interface IPagerTitleView {
    /**
     * 滑动到新的index导致当前title被选中。
     */
    void onSelected(int index, int totalCount);

    /**
     * 滑动到新的index导致当前title取消选中
     */
    void onDeselected(int index, int totalCount);

    /**
     * 离开当前index
     *
     * @param leavePercent 离开的百分比，0.0f~1.0f ~ 1.0f~0.0f
     * @param leftToRight  是否从左到右
     */
    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    /**
     * 进入当前index
     *
     * @param enterPercent 进入的百分比，0.0f~1.0f
     * @param leftToRight  是否从左到右
     */
    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
