package com.braterio.app.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.braterio.app.utils.U;

/**
 * A small red count shown over the top right corner of another view.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        int padding = U.dip2px(4);
        setPadding(padding, 0, padding, 0);
        setMinWidth(U.dip2px(16));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(U.dip2px(8));
        setBackground(background);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /**
     * Puts the badge in the target's FrameLayout parent, first wrapping the target in one (with
     * the target's layout params) when its parent is another kind of layout. Calling it again for
     * the same target leaves the badge where it is.
     */
    public void setTargetView(View target) {
        ViewParent targetParent = target.getParent();
        if (getParent() != null) {
            if (getParent() == targetParent) {
                return;
            }
            ((ViewGroup) getParent()).removeView(this);
        }
        if (targetParent instanceof FrameLayout) {
            ((FrameLayout) targetParent).addView(this);
        } else if (targetParent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) targetParent;
            int index = group.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            group.removeView(target);
            FrameLayout container = new FrameLayout(getContext());
            group.addView(container, index, params);
            container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(this);
        }
    }
}
