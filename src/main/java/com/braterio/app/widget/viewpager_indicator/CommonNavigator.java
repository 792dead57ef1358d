/*
 * Builds a row of title views from a CommonNavigatorAdapter and stacks them over the adapter's
 * indicator in one FrameLayout layer. The layer either fills the navigator (adjust mode, titles
 * split by weight) or sits inside a HorizontalScrollView. init rebuilds every child on attach, on
 * setAdapter while attached, and on notifyDataSetChanged. After each layout, the titles' bounds
 * are collected and handed to the indicator, which also gets every pager callback forwarded here.
 * While the user drags, titles fade through onEnter and onLeave. When idle, or when the page
 * changes without a drag, they snap to selected or deselected.
 */
package com.braterio.app.widget.viewpager_indicator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用的导航器：一排title，下面一层是指示器。
 * adjust mode下title按权重平分宽度，否则各自包裹内容、放在可横向滚动的容器里
 */

public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    /**
     * This is null in adjust mode, and the centring scroll in onPageScrolled runs only when it is
     * set.
     */
    private HorizontalScrollView mScrollView;
    private LinearLayout mTitleContainer;
    private IPagerIndicator mIndicator;
    private CommonNavigatorAdapter mAdapter;
    /**
     * This is read only in init, so changing it after the views are built needs
     * notifyDataSetChanged or a new adapter.
     */
    private boolean mAdjustMode;
    /**
     * setAdapter before attach only stores the adapter. The build waits for
     * onAttachToMagicIndicator.
     */
    private boolean mAttached;

    /**
     * A new list is built on each layout and passed to the indicator as the same object.
     */
    private List<PositionData> mPositionDataList = new ArrayList<>();
    // 每个title当前的进入程度，0未选中~1选中
    private float[] mEnterPercents = new float[0];
    /**
     * This survives rebuilds, and init resets it to 0 when the new count no longer reaches it.
     */
    private int mCurrentIndex;
    private int mScrollState = ScrollState.SCROLL_STATE_IDLE;
    // 用户拖动时title颜色跟着滑动渐变；点击切换时直接设选中状态
    private boolean mFollowScroll;
    /**
     * The previous position + offset, used only to tell the scroll direction.
     */
    private float mLastScrollPosition;

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdjustMode(boolean adjustMode) {
        mAdjustMode = adjustMode;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        mAdapter = adapter;
        if (mAttached) {
            init();
        }
    }

    private void init() {
        // Clearing first keeps repeated calls from stacking copies. Nulling the fields makes
        // callbacks arriving before or without a rebuild return early.
        removeAllViews();
        mScrollView = null;
        mTitleContainer = null;
        mIndicator = null;
        // With no adapter the navigator stays empty, and every callback stops at the
        // mTitleContainer null check.
        if (mAdapter == null) {
            return;
        }
        Context context = getContext();

        // 指示器一层在下，title一层在上
        FrameLayout layer = new FrameLayout(context);
        if (mAdjustMode) {
            addView(layer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            mScrollView = new HorizontalScrollView(context);
            mScrollView.setHorizontalScrollBarEnabled(false);
            // Fill-viewport stretches the layer to at least the visible width when all titles
            // together are narrower.
            mScrollView.setFillViewport(true);
            mScrollView.addView(layer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        mIndicator = mAdapter.getIndicator(context);
        // The indicator is added before the titles, so it is drawn beneath them. An indicator that
        // is not a View still gets every callback but is not shown here.
        if (mIndicator instanceof View) {
            layer.addView((View) mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        mTitleContainer = new LinearLayout(context);
        mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
        layer.addView(mTitleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // Every title must also be a View, or this cast throws ClassCastException.
            View titleView = (View) mAdapter.getTitleView(context, i);
            LinearLayout.LayoutParams lp;
            if (mAdjustMode) {
                // A width of 0 with a weight splits the row by weight. For example, weights 1, 1
                // and 2 over 400 px give 100, 100 and 200.
                lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                lp.weight = mAdapter.getTitleWeight(context, i);
            } else {
                lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            mTitleContainer.addView(titleView, lp);
        }

        // The array is resized to the new count before dispatchSelected writes into it. With a
        // count of 0, the index stays 0 and nothing is dispatched.
        mEnterPercents = new float[count];
        if (mCurrentIndex >= count) {
            mCurrentIndex = 0;
        }
        // 第一页不会收到onPageSelected，这里先把当前页设为选中
        dispatchSelected();
    }

    /**
     * 当前页的title选中，其余取消选中
     */
    private void dispatchSelected() {
        if (mTitleContainer == null) {
            return;
        }
        int count = mTitleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView titleView = (IPagerTitleView) mTitleContainer.getChildAt(i);
            if (i == mCurrentIndex) {
                titleView.onSelected(i, count);
                mEnterPercents[i] = 1;
            } else {
                titleView.onDeselected(i, count);
                mEnterPercents[i] = 0;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super runs first so the titles have their final bounds before preparePositionData reads
        // them.
        super.onLayout(changed, left, top, right, bottom);
        if (mTitleContainer == null) {
            return;
        }
        preparePositionData();
        if (mIndicator != null) {
            mIndicator.onPositionDataProvide(mPositionDataList);
        }
        // 布局后把指示器放到当前页下面
        if (mScrollState == ScrollState.SCROLL_STATE_IDLE) {
            // Offset 0 sets the indicator and the scroll position on the current page. During a
            // scroll, the pager's own callbacks do this instead.
            onPageScrolled(mCurrentIndex, 0, 0);
        }
    }

    /**
     * 算出每个title的位置，坐标相对title容器（和指示器一致）
     */
    private void preparePositionData() {
        List<PositionData> dataList = new ArrayList<>();
        for (int i = 0; i < mTitleContainer.getChildCount(); i++) {
            View titleView = mTitleContainer.getChildAt(i);
            PositionData data = new PositionData();
            // These bounds are relative to mTitleContainer, which fills the same layer as the
            // indicator, so the indicator can draw at them directly.
            data.mLeft = titleView.getLeft();
            data.mTop = titleView.getTop();
            data.mRight = titleView.getRight();
            data.mBottom = titleView.getBottom();
            if (titleView instanceof IMeasurablePagerTitleView) {
                IMeasurablePagerTitleView measurable = (IMeasurablePagerTitleView) titleView;
                data.mContentLeft = measurable.getContentLeft();
                data.mContentTop = measurable.getContentTop();
                data.mContentRight = measurable.getContentRight();
                data.mContentBottom = measurable.getContentBottom();
            } else {
                data.mContentLeft = data.mLeft;
                data.mContentTop = data.mTop;
                data.mContentRight = data.mRight;
                data.mContentBottom = data.mBottom;
            }
            dataList.add(data);
        }
        mPositionDataList = dataList;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mTitleContainer == null) {
            return;
        }
        float scrollPosition = position + positionOffset;
        // An unchanged position counts as left to right.
        boolean leftToRight = scrollPosition >= mLastScrollPosition;
        mLastScrollPosition = scrollPosition;
        if (mFollowScroll) {
            dispatchEnterLeave(position, positionOffset, leftToRight);
        }

        if (mIndicator != null) {
            mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        // 可滚动时让当前title保持在中间
        if (mScrollView != null && !mPositionDataList.isEmpty()) {
            int last = mPositionDataList.size() - 1;
            // Math.min clamps both lookups. On the last page, next is the same as current, so the
            // centre does not move.
            PositionData current = mPositionDataList.get(Math.min(position, last));
            PositionData next = mPositionDataList.get(Math.min(position + 1, last));
            // For example, centres 100 and 300 at offset 0.25 give 150. With a scroll view 200
            // wide, that becomes scrollTo(50), which HorizontalScrollView clamps to its scroll
            // range.
            float center = current.horizontalCenter() + (next.horizontalCenter() - current.horizontalCenter()) * positionOffset;
            mScrollView.scrollTo((int) (center - mScrollView.getWidth() / 2f), 0);
        }
    }

    /**
     * position页离开、position + 1页进入，进入程度有变化的title才通知
     */
    private void dispatchEnterLeave(int position, float positionOffset, boolean leftToRight) {
        int count = mTitleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            // Every title other than position and position + 1 targets 0, so a title stranded by a
            // jump of several pages gets onLeave.
            float percent = 0;
            if (i == position) {
                percent = 1 - positionOffset;
            } else if (i == position + 1) {
                percent = positionOffset;
            }
            // Skipping unchanged values avoids repeated callbacks, for example when offset 0
            // arrives twice.
            if (percent == mEnterPercents[i]) {
                continue;
            }
            IPagerTitleView titleView = (IPagerTitleView) mTitleContainer.getChildAt(i);
            // A rise reports onEnter with the new percent, and a fall reports onLeave with how far
            // the title has left. At offset 0.3 from page 1, title 1 drops from 1 to 0.7 and gets
            // onLeave(0.3), while title 2 rises to 0.3 and gets onEnter(0.3).
            if (percent > mEnterPercents[i]) {
                titleView.onEnter(i, count, percent, leftToRight);
            } else {
                titleView.onLeave(i, count, 1 - percent, leftToRight);
            }
            mEnterPercents[i] = percent;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // While dragging, the selected state is only applied once the scroll goes idle.
        mCurrentIndex = position;
        // 拖动中由onEnter/onLeave渐变，停下来后再设选中状态
        if (!mFollowScroll) {
            dispatchSelected();
        }
        if (mIndicator != null) {
            mIndicator.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
        // SETTLING leaves the flag as it is, so a drag that ends in a fling keeps fading until the
        // pager is idle.
        if (state == ScrollState.SCROLL_STATE_DRAGGING) {
            mFollowScroll = true;
        } else if (state == ScrollState.SCROLL_STATE_IDLE) {
            mFollowScroll = false;
            // Idle snaps every title to exactly selected or deselected and clears any part-way
            // colours left by the fade.
            dispatchSelected();
        }
        if (mIndicator != null) {
            mIndicator.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onAttachToMagicIndicator() {
        mAttached = true;
        init();
    }

    @Override
    public void onDetachFromMagicIndicator() {
        // Only the flag is cleared, and the built views stay in place.
        mAttached = false;
    }

    @Override
    public void notifyDataSetChanged() {
        // This rebuilds at once whether or not the navigator is attached.
        init();
    }
}
