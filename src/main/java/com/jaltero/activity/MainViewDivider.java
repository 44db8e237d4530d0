/*
 * Item decoration that spaces RecyclerView items by a fixed amount taken from the margin_4
 * dimension; onDraw adds no drawing of its own.
 */
package com.jaltero.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jaltero.newcorepro.R;

public class MainViewDivider extends RecyclerView.ItemDecoration{
    private int mDividerHeight = 2;

    public MainViewDivider(Context context) {
        mDividerHeight = (int) context.getResources().getDimension(R.dimen.margin_4);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Rect.set takes left, top, right, bottom. Left and bottom always get the spacing, top
        // only for positions 0 and 1, and right only for odd positions. With a spacing of 8,
        // position 3 gets (8, 0, 8, 8) and position 0 gets (8, 8, 0, 8). A view without an adapter
        // position gives -1, and -1 % 2 is -1, so it gets no right spacing.
        int pos = parent.getChildAdapterPosition(view);
        int sideOffset = mDividerHeight;
        int topOffset = 0;
        if(pos == 0 || pos == 1) {
            topOffset = mDividerHeight;
        }
        int leftOffset = 0;
        if(pos%2 == 1) {
            leftOffset = mDividerHeight;
        }
        int bottomOffset = mDividerHeight;
        outRect.set(sideOffset,topOffset,leftOffset,bottomOffset);
    }


    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

}
