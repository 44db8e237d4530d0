package com.jaltero.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The content of a SwipeRefreshLayout that holds more than one list (view_refresh_recyclerview
 * keeps one list under each id its screens bind). The swipe layout starts a pull-to-refresh only
 * when its content cannot scroll up any more, so this answers as its visible lists do: it can
 * scroll while any of them can.
 */
public class RefreshListHost extends FrameLayout {

    public RefreshListHost(Context context) {
        super(context);
    }

    public RefreshListHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshListHost(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE && child.canScrollVertically(direction)) {
                return true;
            }
        }
        return false;
    }
}
