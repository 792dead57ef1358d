/*
 * A ViewGroup that places its visible children left to right and starts a new row when the next
 * child would pass the content width. It gives every added child the same padding and a rounded
 * light grey background. onMeasure and onLayout apply the same wrap test, so the children are
 * placed where they were counted. textMargin serves as both the horizontal gap and the gap between
 * rows.
 */
package com.braterio.app.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.braterio.app.R;

/**
 * 自动换行的布局：子View（关键词标签）一行放不下时换到下一行
 */

public class WordWrapView extends ViewGroup {
    private int paddingHor;    // 标签内左右留白
    private int paddingVer;    // 标签内上下留白
    private int textMargin;    // 标签之间、行之间的间距
    /**
     * The corner radius in pixels, which is 4 dp scaled by density.
     */
    private float cornerRadius;

    public WordWrapView(Context context) {
        this(context, null);
    }

    public WordWrapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WordWrapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // The int cast truncates. At density 2.75, paddingHor is 33 and paddingVer is 16 (from
        // 16.5).
        paddingHor = (int) (12 * density);
        paddingVer = (int) (6 * density);
        textMargin = (int) (10 * density);
        cornerRadius = 4 * density;
    }

    /**
     * 每个加进来的标签都加上留白和浅灰色圆角背景
     */
    @Override
    public void addView(View child, int index, LayoutParams params) {
        // This replaces any padding or background the child already had, including values from
        // XML. ViewGroup's other addView overloads funnel into this one, so every child is styled.
        child.setPadding(paddingHor, paddingVer, paddingHor, paddingVer);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(cornerRadius);
        background.setColor(getResources().getColor(R.color.color_e6));
        child.setBackground(background);
        super.addView(child, index, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Under an UNSPECIFIED width there is no limit, so every child stays on a single row.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int contentWidth = maxWidth - getPaddingLeft() - getPaddingRight();
        // Children are measured with an unbounded height, so each one takes the height it asks
        // for.
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        int x = 0;
        int rowHeight = 0;
        int totalHeight = 0;
        int usedWidth = 0;
        boolean hasChild = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The child's layout width is resolved against the parent's spec less horizontal
            // padding, so a MATCH_PARENT child takes the full content width and fills a row by
            // itself.
            int childWidthSpec = getChildMeasureSpec(widthMeasureSpec,
                    getPaddingLeft() + getPaddingRight(), child.getLayoutParams().width);
            child.measure(childWidthSpec, childHeightSpec);
            int childWidth = child.getMeasuredWidth();
            // 放不下就换行
            if (x > 0 && x + childWidth > contentWidth) {
                totalHeight += rowHeight + textMargin;
                x = 0;
                rowHeight = 0;
            }
            x += childWidth;
            // usedWidth is taken before the trailing margin, so the gap after a row's last child
            // is not counted in the width.
            usedWidth = Math.max(usedWidth, x);
            x += textMargin;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            hasChild = true;
        }
        // With no visible children the height is only the vertical padding.
        if (hasChild) {
            totalHeight += rowHeight;
        }

        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        int height = totalHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize uses the parent's exact size, or caps the wanted size at an AT_MOST limit.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The content's right edge in this view's own coordinates, which start at 0 on the left.
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // This is the measure test shifted by paddingLeft, because x here starts at the
            // padding and not at 0.
            if (x > getPaddingLeft() && x + childWidth > right) {
                y += rowHeight + textMargin;
                x = getPaddingLeft();
                rowHeight = 0;
            }
            // Every child is aligned to the top of its row, so shorter children are not centred
            // against taller ones.
            child.layout(x, y, x + childWidth, y + childHeight);
            x += childWidth + textMargin;
            rowHeight = Math.max(rowHeight, childHeight);
        }
    }
}
