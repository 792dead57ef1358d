/*
 * Constants for the pager's scroll states: idle, dragging and settling.
 */
package com.braterio.app.widget.viewpager_indicator;

/**
 * 复制ViewPager的ScrollState
 */

public interface ScrollState {
    int SCROLL_STATE_IDLE = 0;
    int SCROLL_STATE_DRAGGING = 1;
    int SCROLL_STATE_SETTLING = 2;
}
