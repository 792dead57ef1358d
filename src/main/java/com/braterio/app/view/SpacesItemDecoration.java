/*
 * Gives every item the same inset of space / 2 on all four sides. Two neighbouring items are
 * therefore about space apart, and an item gets only the half inset at the RecyclerView's own
 * edges.
 */
package com.braterio.app.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 给RecyclerView的每个item四周留出间距，两个item之间正好是space
 */

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer division drops the remainder. A space of 5 gives 2 per side, so the gap between
        // items is 4.
        int half = space / 2;
        outRect.set(half, half, half, half);
    }
}
