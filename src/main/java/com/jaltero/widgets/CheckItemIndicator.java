/*
 * Horizontal strip of pill-shaped segments, one per check item, whose selected state callers
 * change by index. setCount rebuilds the strip from scratch. setItemSelected and
 * setItemsAllSelected only change the selected state of the segments setCount created, so setCount
 * must be called first.
 */
package com.jaltero.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.jaltero.newcorepro.R;
import com.jaltero.util.DPUtil;

import java.util.ArrayList;
import java.util.List;

public class CheckItemIndicator extends LinearLayout {
    /**
     * Holds only the segment views and not the dividers, so its indices match item indices.
     */
    private List<View> mBubbles = new ArrayList<>();
    public CheckItemIndicator(Context context) {
        super(context);
        init();
    }

    public CheckItemIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CheckItemIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Each call discards the previous segments, and every segment is 30 by 15 dp. One item gets a
     * single rounded bubble. More items get a left end, middle pieces and a right end, with 1 dp
     * white dividers between them. For count 3 the children are left, divider, mid, divider,
     * right, while mBubbles holds 3 views. A count of zero or less leaves the strip empty.
     */
    public void setCount(int count){
        mBubbles.clear();
        removeAllViews();

        int pixWidth = DPUtil.dpToPx(30,getContext());
        int pixHeight = DPUtil.dpToPx(15,getContext());
        LinearLayout.LayoutParams layoutParams = new LayoutParams(pixWidth, pixHeight);

        if(count == 1){
            View view = new View(getContext());
            view.setLayoutParams(layoutParams);
            view.setBackgroundResource(R.drawable.check_bubble);
            mBubbles.add(view);
            addView(view);
        }else if(count > 1){
            for(int i=0;i<count;i++){
                if(i == 0){
                    View view = new View(getContext());
                    view.setLayoutParams(layoutParams);
                    view.setBackgroundResource(R.drawable.check_bubble_left);
                    mBubbles.add(view);
                    addView(view);
                }else if(i == count -1){
                    View view = new View(getContext());
                    view.setLayoutParams(layoutParams);
                    view.setBackgroundResource(R.drawable.check_bubble_right);
                    mBubbles.add(view);
                    addView(view);
                }else{
                    View view = new View(getContext());
                    view.setLayoutParams(layoutParams);
                    view.setBackgroundResource(R.drawable.check_bubble_mid);
                    mBubbles.add(view);
                    addView(view);
                }

                if(i < count -1){
                    View dividerView = new View(getContext());
                    LinearLayout.LayoutParams layoutParamsDivider = new LayoutParams(DPUtil.dpToPx(1,getContext()), pixHeight);
                    dividerView.setBackgroundColor(Color.WHITE);
                    dividerView.setLayoutParams(layoutParamsDivider);
                    addView(dividerView);
                }
            }
        }
    }

    /**
     * index counts segments, not child views. An index outside 0..count-1 makes the list throw
     * IndexOutOfBoundsException.
     */
    public void setItemSelected(int index,boolean selected){
        mBubbles.get(index).setSelected(selected);
    }

    public void setItemsAllSelected(boolean isSelected) {
        for(View view : mBubbles){
            view.setSelected(isSelected);
        }
    }
}
