/*
 * A centered, single-line title whose text color switches between two stored colors on select and
 * deselect, while enter and leave progress is ignored. Its content bounds come from measuring the
 * current text with the view's paint and centering that box in the view, in the parent's
 * coordinates. This lets an indicator size itself to the text rather than to the padded view.
 */
package com.braterio.app.widget.viewpager_indicator;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 带文本的title，选中和未选中各用一种颜色
 */

public class SimplePagerTitleView extends TextView implements IMeasurablePagerTitleView {
    protected int mSelectedColor;
    protected int mNormalColor;

    public SimplePagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // Converts 10 dp to pixels, rounded by adding 0.5 before truncating: at density 1.5, 15.5
        // becomes 15.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        // Both colors are 0 until their setters run, so set them before the first selection.
        setTextColor(mSelectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(mNormalColor);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }

    // 内容边界取文字的宽高，居中于title，坐标相对父布局
    @Override
    public int getContentLeft() {
        // Each half is truncated separately: view left 0, width 101 and text width 50 give 50 - 25
        // = 25 here and 75 on the right.
        return getLeft() + getWidth() / 2 - textWidth() / 2;
    }

    @Override
    public int getContentTop() {
        return getTop() + getHeight() / 2 - textHeight() / 2;
    }

    @Override
    public int getContentRight() {
        return getLeft() + getWidth() / 2 + textWidth() / 2;
    }

    @Override
    public int getContentBottom() {
        return getTop() + getHeight() / 2 + textHeight() / 2;
    }

    private int textWidth() {
        // Measures the text string with the view's paint and cuts the result to whole pixels.
        return (int) getPaint().measureText(getText().toString());
    }

    private int textHeight() {
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        // FontMetrics.top is negative, so this spans the font's full extent and not only the
        // glyphs of this text.
        return (int) (metrics.bottom - metrics.top);
    }

    public int getSelectedColor() {
        return mSelectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
    }

    public int getNormalColor() {
        return mNormalColor;
    }

    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
    }
}
