/*
 * Draws a rounded bar along its own bottom edge under the content bounds of the current title, and
 * moves and resizes it toward the next title by positionOffset. The bounds come from the navigator
 * after each layout. When colours are set, the bar fades between the colours of neighbouring
 * pages.
 */
package com.braterio.app.widget.viewpager_indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 在选中title的文字下面画一条圆角线，滑动时随positionOffset移到下一个title
 */

public class LinePagerIndicator extends View implements IPagerIndicator {
    /**
     * Paint's default colour is opaque black, which the bar keeps while no colours are set.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mLineRect = new RectF();
    private float mLineHeight;
    private float mRoundRadius;
    private List<Integer> mColors = new ArrayList<>();
    private List<PositionData> mPositionDataList = new ArrayList<>();

    public LinePagerIndicator(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.FILL);
        // The bar is 3 dp tall, and a radius of half its height gives it fully round ends.
        mLineHeight = 3 * context.getResources().getDisplayMetrics().density;
        mRoundRadius = mLineHeight / 2;
    }

    public void setColors(Integer... colors) {
        // Calling with no arguments gives an empty list, which leaves the paint colour unchanged.
        mColors = Arrays.asList(colors);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rect is empty until the first scroll callback with position data, so nothing is
        // drawn before then.
        if (mLineRect.width() > 0) {
            canvas.drawRoundRect(mLineRect, mRoundRadius, mRoundRadius, mPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mPositionDataList.isEmpty()) {
            return;
        }
        int last = mPositionDataList.size() - 1;
        PositionData current = mPositionDataList.get(Math.min(position, last));
        PositionData next = mPositionDataList.get(Math.min(position + 1, last));

        // 颜色：多种颜色时按页轮流，滑动中渐变
        if (!mColors.isEmpty()) {
            // Colours repeat by page. With colours A and B, page 2 uses A and fades toward B for
            // page 3.
            int currentColor = mColors.get(position % mColors.size());
            int nextColor = mColors.get((position + 1) % mColors.size());
            mPaint.setColor(ColorTransitionPagerTitleView.blendColor(positionOffset, currentColor, nextColor));
        }

        // 线宽跟随文字宽度，左右两端各自插值
        mLineRect.left = current.mContentLeft + (next.mContentLeft - current.mContentLeft) * positionOffset;
        mLineRect.right = current.mContentRight + (next.mContentRight - current.mContentRight) * positionOffset;
        // The bar's height comes from the view's current height, which is 0 before this view is
        // laid out.
        mLineRect.bottom = getHeight();
        mLineRect.top = getHeight() - mLineHeight;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        // The navigator's own list is kept, and the navigator builds a new one on each layout.
        mPositionDataList = dataList;
    }
}
