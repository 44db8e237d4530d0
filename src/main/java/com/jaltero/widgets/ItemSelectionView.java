/*
 * Compound row view that inflates a fixed layout into itself, binds its title text and ripple
 * child, and exposes a title setter. Click listeners set on this view are handed to the ripple
 * child instead of the frame itself.
 */
package com.jaltero.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaltero.procedure.R;

public class ItemSelectionView extends FrameLayout {

    @BindView(R.id.item_title)
    TextView mItemTitle;

    @BindView(com.jaltero.newcorepro.R.id.ripple)
    View mRippleView;

    public ItemSelectionView(Context context) {
        super(context);
        init();
    }

    public ItemSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ItemSelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with this as root attaches the layout as children, so the binding that follows
        // can find both ids inside this view.
        LayoutInflater.from(getContext()).inflate(com.jaltero.newcorepro.R.layout.item_selection_info, this);
        ButterKnife.bind(this, this);
    }

    public void setTitle(String title) {
        mItemTitle.setText(title);
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        mRippleView.setOnClickListener(onClickListener);
    }
}
