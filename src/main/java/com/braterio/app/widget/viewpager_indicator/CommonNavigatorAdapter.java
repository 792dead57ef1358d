/*
 * Supplies CommonNavigator with the title count, each title view and the indicator. The navigator
 * reads them again on every rebuild.
 */
package com.braterio.app.widget.viewpager_indicator;

import android.content.Context;

/**
 * CommonNavigator的适配器，提供title和指示器
 */

public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);

    /**
     * adjust mode下各title按权重分宽度
     */
    public float getTitleWeight(Context context, int index) {
        // The default of 1 for every title gives equal widths in adjust mode.
        return 1;
    }
}
