package com.jaltero.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaltero.ncui.R;

/**
 * Two amounts side by side (left: data_total_layout, right: data_update_layout), each with its
 * unit and caption, and an optional line of qualified / unqualified amounts under them.
 */
public class ItemDataView extends FrameLayout {

    @BindView(R.id.content)
    View mContent;
    @BindView(com.jaltero.newcorepro.R.id.data_total_layout)
    View mTotalDataLayout;
    @BindView(com.jaltero.newcorepro.R.id.data_update_layout)
    View mUpdateDataLayout;
    @BindView(com.jaltero.newcorepro.R.id.item_nums)
    TextView mItemNums;
    @BindView(com.jaltero.newcorepro.R.id.unit)
    TextView mUnit1;
    @BindView(com.jaltero.newcorepro.R.id.item_qualified)
    TextView mItemQualified;
    @BindView(com.jaltero.newcorepro.R.id.unit1)
    TextView mUnit2;
    @BindView(com.jaltero.newcorepro.R.id.check_data_layout)
    View mCheckDataLayout;
    @BindView(com.jaltero.newcorepro.R.id.accept_text)
    TextView mAcceptText;
    @BindView(com.jaltero.newcorepro.R.id.unaccept_text)
    TextView mUnacceptText;

    public ItemDataView(Context context) {
        super(context);
        init();
    }

    public ItemDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ItemDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(com.jaltero.newcorepro.R.layout.item_data_view, this);
        ButterKnife.bind(this, this);
        mCheckDataLayout.setVisibility(GONE);
    }

    /**
     * The right amount with its caption, the left amount with its caption, both in the same unit.
     */
    public void setDataNum(String rightNum, String leftNum, String unit, String rightTitle, String leftTitle) {
        mItemQualified.setText(rightNum);
        mItemNums.setText(leftNum);
        mUnit1.setText(unit);
        mUnit2.setText(unit);
        ((TextView) mUpdateDataLayout.findViewById(com.jaltero.newcorepro.R.id.data_update_title)).setText(rightTitle);
        ((TextView) mTotalDataLayout.findViewById(com.jaltero.newcorepro.R.id.data_total_title)).setText(leftTitle);
    }

    /**
     * Shows (or hides) the qualified amount and the unqualified detail; an empty detail is hidden.
     */
    public void setCheckData(boolean show, String accept, String unaccept) {
        mCheckDataLayout.setVisibility(show ? VISIBLE : GONE);
        mAcceptText.setText(accept);
        mUnacceptText.setText(unaccept);
        mUnacceptText.setVisibility(TextUtils.isEmpty(unaccept) ? GONE : VISIBLE);
    }

    /**
     * A finished record has nothing left on the right side, so only the left amount is shown.
     */
    public void setFinish(boolean finish) {
        mUpdateDataLayout.setVisibility(finish ? GONE : VISIBLE);
    }
}
